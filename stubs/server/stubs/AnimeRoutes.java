package stubs;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/** Stand-in for the anime generator's token server: a login posts {operation, username, ispremium} and gets a signed token for that user. */
final class AnimeRoutes {
    private static final byte[] KEY = "content stand-in token key".getBytes(StandardCharsets.UTF_8);

    private AnimeRoutes() {
    }

    static void register() {
        ContentServer.route("backend.example", "/jwtimage/verification2.php", request -> {
            JSONObject body = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
            String username = body.optString("username", "");
            if (!"POST".equals(request.method) || !"login".equals(body.optString("operation")) || username.isEmpty()) {
                return new ContentServer.Response(400, "application/json", "{\"error\":\"bad request\"}".getBytes(StandardCharsets.UTF_8));
            }
            // A JSON Web Token (HS256) whose subject is the posted user.
            String header = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
            String claims = encode(new JSONObject().put("sub", username).put("premium", body.optBoolean("ispremium"))
                    .toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            String signature = encode(mac.doFinal((header + "." + claims).getBytes(StandardCharsets.UTF_8)));
            return ContentServer.Response.json(new JSONObject().put("token", header + "." + claims + "." + signature).toString());
        });
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
