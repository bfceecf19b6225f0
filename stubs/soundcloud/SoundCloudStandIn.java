// Stand-in for SoundCloud's API (api.soundcloud.com), for tests and local runs: see the class comment.
package soundcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for SoundCloud's API (api.soundcloud.com), for tests and local runs. It answers what
 * the SoundCloud Java API wrapper sends for the app: POST /oauth2/token (password grant: any
 * non-empty user name and password get a token), GET /me (the user the "Authorization: OAuth"
 * token was issued to) and POST /tracks (multipart; keeps the track[asset_data] bytes).
 * It serves HTTPS on 127.0.0.1 with the key of javax.net.ssl.keyStore; the client has to resolve
 * api.soundcloud.com to 127.0.0.1 and trust that key's certificate (see pom.xml's argLine).
 *
 * Alone: java -Djavax.net.ssl.keyStore=target/soundcloud.p12 -Djavax.net.ssl.keyStorePassword=audcast
 *        -cp target/test-classes soundcloud.SoundCloudStandIn [port, 443 by default]
 */
public class SoundCloudStandIn {

    /** Access token to the user name it was issued to. */
    final Map<String, String> users = new ConcurrentHashMap<>();
    /** The files uploaded to /tracks, in the order received. */
    public final List<byte[]> tracks = new CopyOnWriteArrayList<>();
    HttpsServer server;

    public static SoundCloudStandIn start(int port) throws Exception {
        SoundCloudStandIn standIn = new SoundCloudStandIn();
        standIn.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        standIn.server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        standIn.server.createContext("/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String user = authorization != null && authorization.startsWith("OAuth ") ? users.get(authorization.substring(6)) : null;
        switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
            case "POST /oauth2/token":
                Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                String userName = form.getOrDefault("username", "");
                if (!"password".equals(form.get("grant_type")) || userName.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                    reply(exchange, 401, "{\"error\":\"invalid_grant\"}");
                    return;
                }
                String access = UUID.randomUUID().toString();
                users.put(access, userName);
                reply(exchange, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + UUID.randomUUID()
                        + "\",\"expires_in\":3600,\"scope\":\"*\"}");
                return;
            case "GET /me":
                if (user == null) {
                    reply(exchange, 401, "{\"error\":\"invalid_token\"}");
                    return;
                }
                reply(exchange, 200, "{\"username\":" + quote(user) + "}");
                return;
            case "POST /tracks":
                if (user == null) {
                    reply(exchange, 401, "{\"error\":\"invalid_token\"}");
                    return;
                }
                Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
                byte[] asset = boundary.find() ? part(body, boundary.group(1), "track[asset_data]") : null;
                if (asset == null) {
                    reply(exchange, 400, "{\"error\":\"no track[asset_data]\"}");
                    return;
                }
                tracks.add(asset);
                byte[] title = part(body, boundary.group(1), "track[title]");
                reply(exchange, 201, "{\"id\":" + tracks.size() + ",\"title\":" + quote(title == null ? "" : new String(title, StandardCharsets.UTF_8)) + "}");
                return;
            default:
                reply(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The content of the multipart body's part of that name, or null. ISO-8859-1 keeps each byte as one char. */
    static byte[] part(byte[] body, String boundary, String name) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                // The part ends with the CRLF that belongs to the next delimiter.
                return part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port);
        System.out.println("SoundCloud stand-in on https://127.0.0.1:" + port);
    }
}
