package stubs;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the language screen's lists (languages, premium ids, from stubs/data/settings/apps.json by app)
 * and the category request form (makeup_json.php), which takes only the key it is given in
 * stubs/data/settings/category-request-key.txt.
 */
final class SettingsRoutes {
    private SettingsRoutes() {
    }

    static void register() {
        ContentServer.route("app-server.example", "/RIA/languages.php", request -> {
            JSONObject app = app(request.param("app", ""));
            return app == null ? ContentServer.Response.notFound()
                    : ContentServer.Response.json(new JSONObject().put("languages", app.getJSONArray("languages")).toString());
        });
        ContentServer.route("app-server.example", "/RIA/grid.php", request -> {
            JSONObject app = app(request.param("appname", ""));
            return app == null || !"isLang".equals(request.param("page", "")) ? ContentServer.Response.notFound()
                    : ContentServer.Response.json(app.toString());
        });
        ContentServer.route("api.example", "/otherapps/videoFeeds/makeup_json.php", request -> {
            if (!ContentServer.dataText("settings/category-request-key.txt").trim().equals(request.header("bolton"))) {
                return new ContentServer.Response(403, "application/json", "{\"status\":\"denied\"}".getBytes());
            }
            Map<String, String> form = request.form();
            if (!"signup".equals(form.get("action")) || form.getOrDefault("categoryRequest", "").isEmpty()
                    || form.getOrDefault("email", "").isEmpty()) {
                return new ContentServer.Response(400, "application/json", "{\"status\":\"incomplete\"}".getBytes());
            }
            return ContentServer.Response.json(new JSONObject().put("status", "received")
                    .put("categoryRequest", form.get("categoryRequest")).put("email", form.get("email"))
                    .put("newsletter", form.get("newsletter")).put("appname", form.get("appname")).toString());
        });
    }

    private static JSONObject app(String name) throws Exception {
        return new JSONObject(ContentServer.dataText("settings/apps.json")).optJSONObject(name);
    }
}
