/*
 * Stand-in for the hospital group's backend, which can't be had here: a small HTTP server (JDK
 * HttpServer and Gson) that answers the app's ComJsonBean envelopes {uri, body | params} from
 * one route table (Routes) over records seeded from seed.json. Replies {code, message, object};
 * an unknown uri gets code 0 and a message naming it. Payments are never made here: the
 * checkout stand-in answers unpaid.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.StandInServer [-Dexec.args=8086]
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private final HttpServer http;
    public final Store store;
    private final Routes routes;

    private StandInServer(int port, String seedFile) throws IOException {
        store = new Store(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject());
        routes = new Routes(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** starts on the port (0: a free one) with the seed records of stubs/server/seed.json */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, System.getProperty("seed", "stubs/server/seed.json"));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            // an image the app loads: the stand-in keeps no pictures
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            reply = Routes.reply(0, "服务异常: " + e, null);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject answer(HttpExchange exchange) throws IOException {
        String text = read(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonObject envelope;
        JsonObject form = new JsonObject();
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("name=\"([^\"]+)\"(; filename=\"([^\"]*)\")?[^\\n]*\\n(?:[^\\n]+\\n)*?\\r?\\n(.*?)\\r?\\n--", Pattern.DOTALL).matcher(text);
            while (m.find()) {
                JsonElement value = new JsonPrimitive(m.group(3) != null ? m.group(3) : m.group(4));
                JsonElement had = form.get(m.group(1));
                if (had != null) {
                    // a field given more than once (several files under one name): all its values
                    JsonArray all = had.isJsonArray() ? had.getAsJsonArray() : new JsonArray();
                    if (!had.isJsonArray()) all.add(had);
                    all.add(value);
                    value = all;
                }
                form.add(m.group(1), value);
            }
            envelope = JsonParser.parseString(form.get("api").getAsString()).getAsJsonObject();
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.addProperty(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            envelope = form.has("api") ? JsonParser.parseString(form.get("api").getAsString()).getAsJsonObject() : form;
        } else {
            JsonElement json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            envelope = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
        // a body posted straight to an endpoint, not in an envelope: the path is its uri
        String uri = envelope.has("uri") && !envelope.get("uri").isJsonNull() ? envelope.get("uri").getAsString() : exchange.getRequestURI().getPath();
        JsonObject request = new JsonObject();
        for (String key : new String[]{"params", "body"}) {
            if (envelope.has(key) && envelope.get(key).isJsonObject()) {
                envelope.getAsJsonObject(key).entrySet().forEach(e -> request.add(e.getKey(), e.getValue()));
            }
        }
        if (!envelope.has("uri")) envelope.entrySet().forEach(e -> request.add(e.getKey(), e.getValue()));
        form.entrySet().forEach(e -> { if (!e.getKey().equals("api")) request.add(e.getKey(), e.getValue()); });
        return routes.call(uri, request);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("stand-in server at " + server.url());
    }
}
