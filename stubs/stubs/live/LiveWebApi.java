// Stand-in for the live-show server's HTTP web API (com.taldelor.vshow.web: WebClient, RequestTask
// and the commands of com.taldelor.vshow.web.impl), answering under /web-api/ as
// {"status":200,"data":...} computed from LiveData and the request.
package stubs.live;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The /web-api/ handler: one command per path, parameters from the query, a form or a JSON body. */
public final class LiveWebApi implements HttpHandler {
    public static final String PREFIX = "/web-api/";

    /** One command as received. */
    public record Call(String method, String cmd, Map<String, String> params) {
    }

    private final LiveData data;
    private final String socketUrl;
    private final Gson gson = new Gson();
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    LiveWebApi(LiveData data, String socketUrl) {
        this.data = data;
        this.socketUrl = socketUrl;
    }

    String socketUrl() {
        return socketUrl;
    }

    /** Every command received so far, oldest first. */
    public List<Call> calls() {
        return new ArrayList<>(calls);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String cmd = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseBody(body, ex.getRequestHeaders().getFirst("Content-Type"), params);
            calls.add(new Call(ex.getRequestMethod(), cmd, params));
            Object answer;
            int status = 200;
            synchronized (data) {
                answer = answer(cmd, params);
            }
            if (answer instanceof Status) {
                status = ((Status) answer).code;
                answer = null;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("status", status);
            if (answer != null) {
                out.put("data", answer);
            }
            send(ex, 200, gson.toJson(out));
        } catch (RuntimeException e) {
            send(ex, 500, "{\"status\":500}");
        }
    }

    /** A web API error status instead of data. */
    private record Status(int code) {
    }

    private Object answer(String cmd, Map<String, String> p) {
        switch (cmd) {
            case "gift/list": {
                List<Object> out = new ArrayList<>();
                for (LiveData.Gift g : data.gifts.values()) {
                    out.add(g.toJson());
                }
                return out;
            }
            case "socket/servers":
                return List.of(socketUrl);
            case "live/list": {
                List<LiveData.Live> on = data.onAir();
                int pageNo = intParam(p, "pageNo", 0);
                int pageSize = Math.max(1, intParam(p, "pageSize", 20));
                List<Object> out = new ArrayList<>();
                for (int i = pageNo * pageSize; i < on.size() && i < (pageNo + 1) * pageSize; i++) {
                    out.add(on.get(i).toJson());
                }
                return out;
            }
            case "live/get": {
                LiveData.Live live = data.lives.get(p.get("liveId"));
                // 4006: the show is over (ShowActivity then opens the stop screen).
                return live == null ? new Status(404) : live.status == 3 ? new Status(4006) : live.toJson();
            }
            case "live/status": {
                LiveData.Live live = data.lives.get(p.get("liveId"));
                return live == null ? new Status(404) : Map.of("liveStatus", live.status);
            }
            case "live/statistic": {
                LiveData.Live live = data.lives.get(p.get("liveId"));
                if (live == null) {
                    return new Status(404);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("totalVisit", live.visits);
                m.put("totalVmoney", live.vmoney);
                m.put("totalLike", live.likes);
                return m;
            }
            case "live/users": {
                LiveData.Live live = data.lives.get(p.get("liveId"));
                if (live == null) {
                    return new Status(404);
                }
                // The host comes first, as LiveRoomFragment expects (it drops that entry).
                List<LiveData.User> all = new ArrayList<>();
                all.add(live.host);
                all.addAll(live.audience);
                int pageNo = intParam(p, "pageNo", 0);
                int pageSize = Math.max(1, intParam(p, "pageSize", 20));
                List<Object> users = new ArrayList<>();
                for (int i = pageNo * pageSize; i < all.size() && i < (pageNo + 1) * pageSize; i++) {
                    users.add(all.get(i).toJson());
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("users", users);
                m.put("totalOnline", live.online());
                return m;
            }
            case "user/detail": {
                LiveData.User u = data.users.get(p.get("userId"));
                if (u == null) {
                    return new Status(404);
                }
                Map<String, Object> m = u.toJson();
                int vmoney = 0;
                for (LiveData.Live l : data.lives.values()) {
                    if (l.host == u) {
                        vmoney += l.vmoney;
                    }
                }
                m.put("isFollow", 0);
                m.put("totalVmoney", vmoney);
                return m;
            }
            case "live/record": {
                LiveData.Live live = data.lives.get(p.get("liveId"));
                if (live == null) {
                    return new Status(404);
                }
                live.record = intParam(p, "record", 1);
                return Map.of("liveId", live.liveId, "record", live.record);
            }
            default:
                return new Status(404);
        }
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return p.containsKey(key) ? (int) Double.parseDouble(p.get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    /** RequestTask posts JSON (loopj's JSON streamer); a form body is read too. */
    private static void parseBody(String body, String contentType, Map<String, String> into) {
        if (body.isEmpty()) {
            return;
        }
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            JsonElement json = JsonParser.parseString(trimmed);
            if (json.isJsonObject()) {
                JsonObject o = json.getAsJsonObject();
                for (String k : o.keySet()) {
                    JsonElement v = o.get(k);
                    into.put(k, v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(trimmed, into);
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
