package stubs;

import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for the content servers: every endpoint, one line per part of the app. */
final class Routes {
    private Routes() {
    }

    static void registerAll() {
        HomeRoutes.register();
        AnimeRoutes.register();
        TilesRoutes.register();
        SettingsRoutes.register();
        StoriesRoutes.register();
        DietRoutes.register();
        ArticleRoutes.register();
    }

    /** Any ".png" path: the picture of that name in stubs/data/images, whatever the host. */
    static ContentServer.Response image(ContentServer.Request request) throws Exception {
        Path file = ContentServer.data("images/" + Path.of(request.path).getFileName());
        if (!Files.exists(file)) {
            return ContentServer.Response.notFound();
        }
        return new ContentServer.Response(200, "image/png", Files.readAllBytes(file));
    }
}
