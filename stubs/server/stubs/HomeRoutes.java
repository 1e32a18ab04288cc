package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for the home screen's categories (R.string.api_url), by app and language. */
final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register() {
        ContentServer.route("api.example", "/otherapps/videoFeeds/categories.php", request -> {
            JSONObject apps = new JSONObject(ContentServer.dataText("categories.json"));
            JSONObject app = apps.optJSONObject(request.param("appname", ""));
            if (app == null) {
                return ContentServer.Response.notFound();
            }
            JSONArray list = app.optJSONArray(request.param("lang", "en"));
            return ContentServer.Response.json((list != null ? list : app.getJSONArray("en")).toString());
        });
    }
}
