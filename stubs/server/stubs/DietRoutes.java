package stubs;

import org.json.JSONObject;

/** Stand-in for the diet explore server: the lesson groups of the course asked for. */
final class DietRoutes {
    private DietRoutes() {
    }

    static void register() {
        ContentServer.route("api.example", "/courses/lessons.php", request -> {
            JSONObject course = new JSONObject(ContentServer.dataText("diet/courses.json"))
                    .optJSONObject(request.param("course", ""));
            return course == null ? ContentServer.Response.notFound() : ContentServer.Response.json(course.toString());
        });
    }
}
