package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/** Stand-in for the servers of stories and other categories: the story pages, another app's categories, the article search. */
final class StoriesRoutes {
    private StoriesRoutes() {
    }

    static void register() {
        ContentServer.route("api.example", "/story-console/get-stories-api.php", request -> {
            JSONObject home = new JSONObject(ContentServer.dataText("stories/stories.json"))
                    .optJSONObject(request.param("page", ""));
            return home == null ? ContentServer.Response.notFound()
                    : ContentServer.Response.json(new JSONObject().put("home", home).toString());
        });
        JSONObject apps;
        try {
            apps = new JSONObject(ContentServer.dataText("other/categories.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            String app = it.next();
            ContentServer.route("videos.example", "/videos_api/cdn/" + app,
                    request -> ContentServer.Response.json(apps.getJSONArray(app).toString()));
        }
        ContentServer.route("api.example", "/blog-editing-console/blogs-search-api.php", request -> {
            JSONArray all = new JSONArray(ContentServer.dataText("other/articles.json"));
            String[] words = request.param("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject article = all.getJSONObject(i);
                String text = (article.optString("title") + " " + article.optJSONArray("decsription")).toLowerCase(Locale.ROOT);
                boolean match = true;
                for (String word : words) {
                    match &= text.contains(word);
                }
                if (match) {
                    found.put(article);
                }
            }
            return ContentServer.Response.json(found.toString());
        });
    }
}
