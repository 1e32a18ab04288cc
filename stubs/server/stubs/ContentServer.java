package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the content servers: one small HTTPS server for every ".example" host the app calls.
 * The hosts reach it through the JVM's hosts file (jdk.net.hosts.file, made by the build with
 * the address in pom.xml's stub.address) and its certificate (made by the build) is trusted
 * through javax.net.ssl.trustStore. Each endpoint is a {@link Route} registered by host and path
 * (see {@link Routes}); its data lies in stubs/data.
 */
public final class ContentServer {
    /** One request as an endpoint sees it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> query,
                Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name, String fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The form fields of a url-encoded body. */
        public Map<String, String> form() {
            return parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A reply: status, content type and bytes. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static final List<Request> RECEIVED = new CopyOnWriteArrayList<>();
    private static HttpsServer server;
    private static volatile boolean offline;

    private ContentServer() {
    }

    /** Registers the endpoint for host and path ("api.example", "/a/b.php"). */
    public static void route(String host, String path, Route route) {
        ROUTES.put(host + path, route);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        Routes.registerAll();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(System.getProperty("stubs.address"), 443), 50);
        } catch (BindException e) {
            // Already serving in this JVM (another class loader started it).
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ContentServer::serve);
        https.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        https.start();
        server = https;
    }

    /** While offline, each connection is closed unanswered, as when the network is down. */
    public static void setOffline(boolean value) {
        offline = value;
    }

    /** The requests received so far, oldest first. */
    public static List<Request> received() {
        return RECEIVED;
    }

    /** A file of stubs/data. */
    public static Path data(String relative) {
        return Paths.get(System.getProperty("stubs.data"), relative);
    }

    public static String dataText(String relative) throws IOException {
        return new String(Files.readAllBytes(data(relative)), StandardCharsets.UTF_8);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        if (offline) {
            exchange.close();
            return;
        }
        Response response;
        try {
            String host = serverName(exchange);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(), body.toByteArray());
            RECEIVED.add(request);
            Route route = ROUTES.get(host + request.path);
            if (route == null && request.path.endsWith(".png")) {
                route = Routes::image;
            }
            response = route == null ? Response.notFound() : route.handle(request);
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /**
     * The host that the client connected to: the TLS server name it asked for, else the Host
     * header. (One HTTP client of the app shares a context between requests and may send one
     * request's Host header with another's, which a server of its own would not notice.)
     */
    private static String serverName(HttpExchange exchange) {
        if (exchange instanceof HttpsExchange && ((HttpsExchange) exchange).getSSLSession() instanceof ExtendedSSLSession) {
            for (SNIServerName name : ((ExtendedSSLSession) ((HttpsExchange) exchange).getSSLSession()).getRequestedServerNames()) {
                if (name instanceof SNIHostName) {
                    return ((SNIHostName) name).getAsciiName();
                }
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? "" : host.replaceFirst(":\\d+$", "");
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
