/*
 * Stand-in for the ad server, which is not rebuilt here. It uses the JDK's HTTP server alone and
 * serves one folder: GET /video?spot_id=N answers with the folder's file N.json (404 when there is
 * none), and GET /NAME with the folder's file NAME, such as an ad's video.
 *
 * Run: java stubs/adserver/AdServer.java PORT FOLDER
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AdServer {
    private AdServer() {
    }

    /** Starts serving the folder on the port of this machine's loopback; port 0 takes a free one. */
    public static HttpServer start(int port, Path folder) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath();
                String name = path.equals("/video") ? spotId(exchange) + ".json" : path.substring(1);
                Path file = root.resolve(name).normalize();
                if (name.isEmpty() || !file.startsWith(root) || !Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    private static String spotId(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("spot_id=")) {
                return pair.substring("spot_id=".length());
            }
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Ad server stand-in on http://localhost:" + server.getAddress().getPort()
                + " serving " + args[1]);
    }
}
