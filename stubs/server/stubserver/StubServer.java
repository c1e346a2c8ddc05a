// Stand-in for the maker's server, which can't be had here. The app reaches it through the JVM's
// proxy setting (http.proxyHost/http.proxyPort), so its URLs stay as written. It answers the config
// from stubs/config.json with routing pointed at itself, draws the promoted apps' icons, and keeps
// and prints the logs and reviews it is sent.
// Alone: java stubs/server/stubserver/StubServer.java [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    /** The config it answers; routing is filled in with the server's own address. */
    public static volatile String config;
    private static final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on 127.0.0.1:" + port);
    }

    /** Starts the server once (port 0 takes a free one) and returns its port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            config = new String(Files.readAllBytes(Paths.get("stubs", "config.json")), StandardCharsets.UTF_8);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/u/scripts/get_config.php", StubServer::config);
            server.createContext("/u/scripts/send_log.php", StubServer::keep);
            server.createContext("/u/scripts/send_review.php", StubServer::keep);
            server.createContext("/ic/", StubServer::icon);
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** What one script was sent, in order; "/ic/" keeps the icon paths asked for. */
    public static List<Map<String, String>> received(String script) {
        return received.computeIfAbsent(script, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String script = exchange.getRequestURI().getPath();
        received(script).add(fields);
        System.out.println("stub server: " + exchange.getRequestMethod() + " " + script + " " + fields);
        return fields;
    }

    private static void config(HttpExchange exchange) throws IOException {
        if (!form(exchange).containsKey("app_key")) {
            answer(exchange, 403, "text/plain", "no app_key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String routing = "127.0.0.1:" + server.getAddress().getPort();
        String body = config.replaceFirst("\"routing\"\\s*:\\s*\"[^\"]*\"", "\"routing\": \"" + routing + "\"");
        answer(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void keep(HttpExchange exchange) throws IOException {
        form(exchange);
        answer(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** GET /ic/<res>/<name>.png: a res x res square in one colour taken from the name. */
    private static void icon(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 4 || !parts[3].endsWith(".png") || !parts[2].matches("\\d{1,4}")) {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int res = Integer.parseInt(parts[2]);
        String name = parts[3].substring(0, parts[3].length() - 4);
        BufferedImage image = new BufferedImage(res, res, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.7f, 0.85f).getRGB();
        for (int y = 0; y < res; y++)
            for (int x = 0; x < res; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        received("/ic/").add(Collections.singletonMap("path", exchange.getRequestURI().getPath()));
        System.out.println("stub server: GET " + exchange.getRequestURI().getPath());
        answer(exchange, 200, "image/png", png.toByteArray());
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
