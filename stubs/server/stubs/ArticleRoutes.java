package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the article reader's feed: the articles of the language asked for (English when there are
 * none). With an id, that article is put last, which the reader (it reverses the list) shows
 * first; an unknown id is not found.
 */
final class ArticleRoutes {
    private ArticleRoutes() {
    }

    static void register() {
        ContentServer.route("content.example", "/otherapps/videoFeeds/article_json.php", request -> {
            JSONObject languages = new JSONObject(ContentServer.dataText("articles/articles.json"));
            JSONArray all = languages.optJSONArray(request.param("lang", "en"));
            if (all == null) {
                all = languages.getJSONArray("en");
            }
            String id = request.param("id", "");
            if (id.isEmpty()) {
                return ContentServer.Response.json(all.toString());
            }
            JSONArray reply = new JSONArray();
            JSONObject wanted = null;
            for (int i = 0; i < all.length(); i++) {
                if (id.equals(all.getJSONObject(i).getString("id"))) {
                    wanted = all.getJSONObject(i);
                } else {
                    reply.put(all.getJSONObject(i));
                }
            }
            return wanted == null ? ContentServer.Response.notFound() : ContentServer.Response.json(reply.put(wanted).toString());
        });
    }
}
