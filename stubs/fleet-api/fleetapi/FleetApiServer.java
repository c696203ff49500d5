/*
 * Stand-in for the fleet API (stubs/fleet-api): takes the driver location uploads on this machine.
 * Start: java stubs/fleet-api/fleetapi/FleetApiServer.java [port]   (default 8080)
 * Then point the app's "defaultUploadWebsite" setting at
 * http://127.0.0.1:PORT/driver/v1/driver/location
 */
package fleetapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FleetApiServer {

    public static final String LOCATION_PATH = "/driver/v1/driver/location";

    private static final Pattern TOKEN = Pattern.compile("(?:^|&)access_token=([^&]+)");
    private static final Pattern LATITUDE = Pattern.compile("\"latitude\":(-?[0-9.Ee-]+)");
    private static final Pattern LONGITUDE = Pattern.compile("\"longitude\":(-?[0-9.Ee-]+)");

    private final HttpServer server;
    private final List<String> uploads = new ArrayList<>();

    public FleetApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(LOCATION_PATH, this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        FleetApiServer api = new FleetApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("fleet API stand-in on http://127.0.0.1:" + api.port() + LOCATION_PATH);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The JSON bodies of the accepted uploads, oldest first. */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher token = TOKEN.matcher(query == null ? "" : query);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher latitude = LATITUDE.matcher(body);
        Matcher longitude = LONGITUDE.matcher(body);
        if (!exchange.getRequestURI().getPath().equals(LOCATION_PATH)) {
            answer(exchange, 404, "{\"error\":\"not found\"}");
        } else if (!exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 405, "{\"error\":\"POST only\"}");
        } else if (!token.find()) {
            answer(exchange, 401, "{\"error\":\"access_token missing\"}");
        } else if (!latitude.find() || !longitude.find()) {
            answer(exchange, 400, "{\"error\":\"latitude and longitude missing\"}");
        } else {
            synchronized (this) {
                uploads.add(body);
            }
            String position = "\"latitude\":" + latitude.group(1) + ",\"longitude\":" + longitude.group(1);
            System.out.println("upload from token " + token.group(1) + ": " + position + (body.contains("\"tracking_data\"") ? ", with tracking data: " : ": ") + body);
            answer(exchange, 200, "{" + position + "}");
        }
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
