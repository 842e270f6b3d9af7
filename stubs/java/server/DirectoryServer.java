/*
 * Stand-in for the app's web services, which cannot be reached from here: the directory's main
 * service (/mobileServices/json/<Call>), its details service (the same path on another host) and the
 * events service (/api/<Movies|Theaters>/<Call>). SimpleHttpClient sends the app's requests here when
 * the system property syroza.server names this server's address. Every answer is computed from the
 * request and the small made-up data set in stubs/data.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectoryServer {

    /** One service call: its answer to the request's query parameters. */
    public interface Call {
        JsonElement answer(Map<String, String> query);
    }

    private final HttpServer http;
    private final Map<String, Call> calls = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private DirectoryServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on a free port of this machine and points the app's requests at it. */
    public static DirectoryServer start() throws IOException {
        DirectoryServer server = new DirectoryServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        server.http.createContext("/", server::handle);
        SearchCalls.register(server);
        DetailsCalls.register(server);
        UsefulCalls.register(server);
        EventsCalls.register(server);
        server.http.start();
        System.setProperty("syroza.server", server.address());
        return server;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a call under its path, e.g. "mobileServices/json/GeoSearch" or "api/Movies/Event". */
    public void add(String path, Call call) {
        calls.put("/" + path, call);
    }

    /** The calls received so far, each as "Path?query" with the query as sent. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + (rawQuery == null ? "" : rawQuery));
        Call call = calls.get(path);
        byte[] body;
        int status = 200;
        if (call == null) {
            status = 404;
            body = ("no such call: " + path).getBytes(StandardCharsets.UTF_8);
        } else {
            body = call.answer(query(rawQuery)).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    // ---- helpers shared by the calls ----

    /** Reads stubs/data/NAME.json. */
    static JsonElement data(String name) {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs", "data", name + ".json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    /** The main service's answer envelope around the given items. */
    static JsonObject ok(JsonArray items, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("Success", true);
        status.addProperty("Message", message);
        JsonObject container = new JsonObject();
        container.add("Items", items);
        JsonObject answer = new JsonObject();
        answer.add("Status", status);
        answer.add("ItemsContainer", container);
        return answer;
    }

    static JsonObject ok(JsonArray items) {
        return ok(items, "");
    }

    static JsonObject fail(String message) {
        JsonObject answer = ok(new JsonArray(), message);
        answer.getAsJsonObject("Status").addProperty("Success", false);
        return answer;
    }

    /** "en" when the request asks for English, else "el". */
    static String lang(Map<String, String> query) {
        return "en".equals(query.get("lang")) || "en".equals(query.get("locale")) ? "en" : "el";
    }

    /**
     * A copy of a data item in the asked language: an item may carry an "en" object whose fields
     * replace its own in English; the "en" object itself is left out.
     */
    static JsonObject localized(JsonObject item, String lang) {
        JsonObject copy = item.deepCopy();
        JsonElement english = copy.remove("en");
        if ("en".equals(lang) && english != null) {
            for (Map.Entry<String, JsonElement> e : english.getAsJsonObject().entrySet()) {
                copy.add(e.getKey(), e.getValue());
            }
        }
        return copy;
    }

    /** Distance in metres between two points given in degrees. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The device position the request carries (PosY latitude, PosX longitude), or null for 0,0. */
    static double[] position(Map<String, String> query) {
        double lon = Double.parseDouble(query.getOrDefault("PosX", "0"));
        double lat = Double.parseDouble(query.getOrDefault("PosY", "0"));
        return lat == 0 && lon == 0 ? null : new double[]{lat, lon};
    }
}
