/*
 * Stand-in for the game's public web API v2 server, which can't be reached here. A small HTTP
 * server on this machine that answers the paths the app reads from the JSON data files under
 * gw2api/ on the class path, computing what each query asks.
 */
package gw2api.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Gw2ApiServer {

    private static final Pattern MAP = Pattern.compile("/v2/maps/(\\d+)");
    private static final Pattern CONTINENT = Pattern.compile("/v2/continents/(\\d+)");
    private static final Pattern REGION =
            Pattern.compile("/v2/continents/(\\d+)/floors/(\\d+)/regions/(\\d+)");
    private static final Pattern WORLD = Pattern.compile("(?:^|&)world=(\\d+)");

    private final Map<String, JsonArray> mData = new ConcurrentHashMap<>();
    private volatile int mFailureStatus;
    private HttpServer mServer;

    /** Starts on the given port of the loopback address, 0 for a free one; returns the port. */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Replaces one data set (worlds, matches, objectives, maps, continents, regions). */
    public void put(String name, String json) {
        mData.put(name, new JsonParser().parse(json).getAsJsonArray());
    }

    /** Every answer gets this HTTP status with an error body; 0 answers normally again. */
    public void failWith(int status) {
        mFailureStatus = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        JsonElement body;
        Matcher m;
        // While a failure status is set, every request gets it whatever its path, unlike the real
        // API, which answers each request by what it asks.
        if (mFailureStatus != 0) {
            body = null;
        } else if (path.equals("/v2/worlds") && query.contains("ids=all")) {
            body = data("worlds");
        } else if (path.equals("/v2/wvw/objectives") && query.contains("ids=all")) {
            body = data("objectives");
        } else if (path.equals("/v2/wvw/matches") && query.contains("ids=all")) {
            body = data("matches");
        } else if (path.equals("/v2/wvw/matches") && (m = WORLD.matcher(query)).find()) {
            body = matchOfWorld(Integer.parseInt(m.group(1)));
        } else if ((m = MAP.matcher(path)).matches()) {
            body = byId("maps", Integer.parseInt(m.group(1)));
        } else if ((m = REGION.matcher(path)).matches()) {
            body = region(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
        } else if ((m = CONTINENT.matcher(path)).matches()) {
            body = byId("continents", Integer.parseInt(m.group(1)));
        } else {
            body = null;
        }
        int status = mFailureStatus != 0 ? mFailureStatus : body == null ? 404 : 200;
        if (body == null) {
            JsonObject error = new JsonObject();
            error.addProperty("text", status == 404 ? "no such id" : "server error");
            body = error;
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonArray data(String name) {
        return mData.computeIfAbsent(name, key -> {
            try (InputStreamReader reader = new InputStreamReader(
                    Gw2ApiServer.class.getResourceAsStream("/gw2api/" + key + ".json"),
                    StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private JsonObject byId(String name, int id) {
        for (JsonElement entry : data(name)) {
            if (entry.getAsJsonObject().get("id").getAsInt() == id) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /** The one match whose all_worlds holds the world. */
    private JsonObject matchOfWorld(int world) {
        for (JsonElement entry : data("matches")) {
            JsonObject allWorlds = entry.getAsJsonObject().getAsJsonObject("all_worlds");
            for (Map.Entry<String, JsonElement> side : allWorlds.entrySet()) {
                for (JsonElement id : side.getValue().getAsJsonArray()) {
                    if (id.getAsInt() == world) {
                        return entry.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** A region with its maps, keyed by map id, from the maps on its continent, floor and region. */
    private JsonObject region(int continent, int floor, int regionId) {
        JsonObject region = byId("regions", regionId);
        if (region == null || region.get("continent_id").getAsInt() != continent
                || region.get("floor").getAsInt() != floor) {
            return null;
        }
        JsonObject maps = new JsonObject();
        for (JsonElement entry : data("maps")) {
            JsonObject map = entry.getAsJsonObject();
            if (map.get("continent_id").getAsInt() == continent && map.get("region_id").getAsInt() == regionId
                    && map.getAsJsonArray("floors").contains(new JsonPrimitive(floor))) {
                maps.add(map.get("id").getAsString(), map);
            }
        }
        // The answer carries only id, name, label_coord and maps, where the real API's region also
        // has continent_rect.
        JsonObject answer = new JsonObject();
        answer.addProperty("id", regionId);
        answer.addProperty("name", region.get("name").getAsString());
        answer.add("label_coord", region.get("label_coord"));
        answer.add("maps", maps);
        return answer;
    }
}
