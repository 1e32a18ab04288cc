package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for a category's tiles (R.string.remote_api_url?lurl=<code>): {"tiles":[...]} for the code asked. */
final class TilesRoutes {
    private TilesRoutes() {
    }

    static void register() {
        ContentServer.route("api.example", "/otherapps/videoFeeds/tiles.php", request -> {
            JSONArray tiles = new JSONObject(ContentServer.dataText("tiles/tiles.json"))
                    .optJSONArray(request.param("lurl", ""));
            if (tiles == null) {
                return ContentServer.Response.notFound();
            }
            return ContentServer.Response.json(new JSONObject().put("tiles", tiles).toString());
        });
    }
}
