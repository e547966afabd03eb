package soundcloud.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for SoundCloud's API on 127.0.0.1 (free port): GET /tracks?q=|genres=&limit= and
 * /playlists/{id} from /soundcloud-data.json, where "{base}" becomes this server's base URL.
 */
public class SoundCloudServer {
    private HttpServer server;

    /** Starts the server and returns its base URL, "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        InputStream in = SoundCloudServer.class.getResourceAsStream("/soundcloud-data.json");
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("{base}", base);
        final JsonObject data = new JsonParser().parse(text).getAsJsonObject();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                JsonElement body = answer(data, ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery());
                byte[] bytes = body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                if (bytes != null) {
                    OutputStream out = ex.getResponseBody();
                    out.write(bytes);
                }
                ex.close();
            }
        });
        server.start();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The answer to a request, or null for 404. */
    private static JsonElement answer(JsonObject data, String path, String rawQuery) throws IOException {
        JsonArray tracks = data.getAsJsonArray("tracks");
        if (path.equals("/tracks")) {
            Map<String, String> q = new HashMap<>();
            if (rawQuery != null) {
                // The client_id that Soundroid adds is parsed here but never checked, so any id or
                // none is accepted, unlike SoundCloud's API, which refuses requests without a
                // valid one.
                for (String pair : rawQuery.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
            JsonArray result = new JsonArray();
            for (JsonElement e : tracks) {
                JsonObject t = e.getAsJsonObject();
                if (result.size() >= limit) break;
                if (q.containsKey("q") && !t.get("title").getAsString().toLowerCase()
                        .contains(q.get("q").toLowerCase())) continue;
                if (q.containsKey("genres") && !t.get("genre").getAsString().equalsIgnoreCase(q.get("genres"))) continue;
                result.add(t);
            }
            return result;
        }
        if (path.startsWith("/playlists/")) {
            for (JsonElement e : data.getAsJsonArray("playlists")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("id").getAsString().equals(path.substring(11))) continue;
                JsonArray list = new JsonArray();
                for (JsonElement id : p.getAsJsonArray("tracks")) {
                    for (JsonElement t : tracks) {
                        if (t.getAsJsonObject().get("id").equals(id)) list.add(t);
                    }
                }
                JsonObject out = new JsonObject();
                out.add("id", p.get("id"));
                out.add("title", p.get("title"));
                out.add("tracks", list);
                return out;
            }
        }
        return null;
    }
}
