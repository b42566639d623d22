/*
 * Stand-in for the ad server of ad.labs.sdk, which can't be had here; it is no ad service.
 * It answers the SDK's POST to /show/<app id>/ with the banners that banners.properties beside it
 * gives for that app id, and a new secret each time (404 for an app id it doesn't list), and it
 * serves the files of this folder under /files/. Paths that start with "/" in the banners are
 * answered as URLs of this server.
 *
 * Run: java stubs/server/adserver/AdServer.java [port, 8080] [folder, stubs/server/adserver]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;

public class AdServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/server/adserver"));
        System.out.println("Stand-in ad server on http://127.0.0.1:" + server.getAddress().getPort() + "/show/");
    }

    public static HttpServer start(int port, File folder) throws IOException {
        Properties banners = new Properties();
        try (FileReader reader = new FileReader(new File(folder, "banners.properties"), StandardCharsets.UTF_8)) {
            banners.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/show/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String appId = exchange.getRequestURI().getPath().split("/")[2];
            System.out.println("POST " + exchange.getRequestURI() + " " + body);
            String list = banners.getProperty(appId);
            if (list == null) {
                send(exchange, 404, "text/plain", "no banners for " + appId);
                return;
            }
            String here = "\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String json = "{\"secret\":\"" + UUID.randomUUID() + "\",\"banners\":" + list.replace("\"/", here) + "}";
            send(exchange, 200, "application/json", json);
        });
        server.createContext("/files/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                send(exchange, 200, type != null ? type : "video/mp4", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "no file " + file.getName());
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
