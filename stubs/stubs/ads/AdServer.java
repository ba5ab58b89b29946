// Stand-in for the ad networks' server (host ads.example, plain HTTP): answers the ad SDK's
// mediation config, the networks' ad requests, the banner network's banners, the search ads and
// their result page, computed from the ad data in stubs/stubs/ads/ads.json and the request, and
// records the tracking hits and reports it gets. Images are named in the data and served by the
// store stand-in on images.example. register(server) adds its context "/adsdk/" to the
// stand-in server on port 80.
package stubs.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.server.Json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public final class AdServer {
    static final String BASE = "http://ads.example/adsdk/";
    static final String IMAGES = "http://images.example/";

    /** The custom event class of each ad format a slot can have. */
    private static final Map<String, String> EVENT_CLASSES = Map.of(
            "native", "stubs.ads.network.NativeEvent",
            "multiple", "stubs.ads.network.MultipleEvent",
            "banner", "stubs.ads.network.BannerEvent",
            "interstitial", "stubs.ads.network.InterstitialEvent");

    /** One request as received: method, path, query and body. */
    public record Hit(String method, String path, Map<String, String> query, Map<String, String> body) {
    }

    private static final List<Hit> HITS = new CopyOnWriteArrayList<>();
    private static Map<String, Object> data;

    private AdServer() {
    }

    public static void register(HttpServer server) {
        server.createContext("/adsdk/", AdServer::handle);
    }

    /** The requests whose path starts with the prefix, e.g. "/adsdk/track", oldest first. */
    public static List<Hit> hits(String pathPrefix) {
        List<Hit> out = new ArrayList<>();
        for (Hit h : HITS) {
            if (h.path().startsWith(pathPrefix)) {
                out.add(h);
            }
        }
        return out;
    }

    public static void clearHits() {
        HITS.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = pairs(ex.getRequestURI().getRawQuery());
            Map<String, String> body = pairs(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            HITS.add(new Hit(ex.getRequestMethod(), path, Collections.unmodifiableMap(query), Collections.unmodifiableMap(body)));
            Object answer;
            String type = "application/json; charset=utf-8";
            switch (path) {
                case "/adsdk/config" -> answer = config(query.get("slot_id"));
                case "/adsdk/ads" -> answer = ads(query.get("network"), intOf(query.get("count"), 1));
                case "/adsdk/banner" -> answer = banner(query.get("adspace"), query.get("format"));
                case "/adsdk/search" -> answer = search();
                case "/adsdk/page" -> {
                    answer = page(query.getOrDefault("keyword", ""));
                    type = "text/html; charset=utf-8";
                }
                default -> answer = Json.obj("status", "ok");
            }
            byte[] bytes = (answer instanceof String s ? s : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
            String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(bytes);
                }
                bytes = zipped.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    /** The slot's networks in order, each with the custom event class of the slot's format. */
    private static Object config(String slotId) {
        List<Object> networks = new ArrayList<>();
        Map<String, Object> slot = object(object(data(), "slots"), slotId);
        String eventClass = EVENT_CLASSES.get(Json.str(slot, "format", ""));
        int priority = 1;
        for (String network : Json.strings(slot, "networks")) {
            networks.add(Json.obj("network", network, "class_name", eventClass, "priority", priority++,
                    "params", Json.obj("network", network, "placement", slotId)));
        }
        return Json.obj("networks", networks);
    }

    /**
     * Up to count ads of the network, each with its link (the result page of its title) and its
     * click track link; a network without ads answers "no fill".
     */
    private static Object ads(String network, int count) {
        Object list = object(data(), "networks").get(network);
        List<Object> out = new ArrayList<>();
        if (list instanceof List<?> l) {
            for (Object o : l) {
                if (out.size() >= count || !(o instanceof Map<?, ?>)) {
                    break;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> ad = (Map<String, Object>) o;
                String id = Json.str(ad, "id", "");
                String title = Json.str(ad, "title", "");
                out.add(Json.obj("id", id, "title", title,
                        "description", Json.str(ad, "description", ""),
                        "icon_url", IMAGES + "icon/" + Json.str(ad, "icon", "ad") + ".png",
                        "cover_url", IMAGES + "image/ad/" + Json.str(ad, "cover", "ad") + ".png",
                        "click_url", BASE + "page?keyword=" + URLEncoder.encode(title, StandardCharsets.UTF_8),
                        "click_track_url", BASE + "track?id=" + id + "&action=click"));
            }
        }
        return out.isEmpty() ? Json.obj("error", "no fill") : Json.obj("ads", out);
    }

    /** The ad space's banner; a medium rectangle gets a 320x240 image, a banner a 720x300 one. */
    private static Object banner(String adSpace, String format) {
        Map<String, Object> banner = object(object(data(), "banners"), adSpace);
        if (banner.isEmpty()) {
            return Json.obj("error_code", 42, "error", "no ad for ad space " + adSpace);
        }
        String kind = "medrect".equals(format) ? "ad" : "banner";
        return Json.obj("title", Json.str(banner, "title", ""),
                "image_url", IMAGES + "image/" + kind + "/" + Json.str(banner, "image", "banner") + ".png",
                "click_url", Json.str(banner, "click_url", ""));
    }

    private static Object search() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> ad : Json.objects(data(), "search")) {
            String id = Json.str(ad, "id", "");
            out.add(Json.obj("keyword", Json.str(ad, "keyword", ""), "title", Json.str(ad, "title", ""),
                    "url", Json.str(ad, "url", ""), "img", IMAGES + "icon/" + Json.str(ad, "img", id) + ".png",
                    "impression_track_url", BASE + "track?id=" + id + "&action=impression",
                    "click_track_url", BASE + "track?id=" + id + "&action=click"));
        }
        return Json.obj("ads", out);
    }

    /** The search result page: the search ads whose keyword or title holds the keyword. */
    private static String page(String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        StringBuilder html = new StringBuilder("<html><body><h1>").append(escape(keyword)).append("</h1><ul>");
        for (Map<String, Object> ad : Json.objects(data(), "search")) {
            String title = Json.str(ad, "title", "");
            if (Json.str(ad, "keyword", "").toLowerCase(Locale.ROOT).contains(k) || title.toLowerCase(Locale.ROOT).contains(k)) {
                html.append("<li>").append(escape(title)).append("</li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    private static synchronized Map<String, Object> data() {
        if (data == null) {
            try {
                String prop = System.getProperty("stubs.ads");
                Path file = prop != null ? Path.of(prop) : Path.of(System.getProperty("user.dir"), "stubs", "stubs", "ads", "ads.json");
                String text;
                if (Files.isRegularFile(file)) {
                    text = Files.readString(file, StandardCharsets.UTF_8);
                } else {
                    try (InputStream in = AdServer.class.getResourceAsStream("/stubs/ads/ads.json")) {
                        if (in == null) {
                            throw new IllegalStateException("ad stand-in: ads.json not found (set -Dstubs.ads=<path>)");
                        }
                        text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> parsed = (Map<String, Object>) Json.parse(text);
                data = parsed;
            } catch (IOException e) {
                throw new IllegalStateException("ad stand-in: cannot read ads.json", e);
            }
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(Map<String, Object> m, String key) {
        Object v = key == null ? null : m.get(key);
        return v instanceof Map<?, ?> ? (Map<String, Object>) v : Collections.emptyMap();
    }

    private static Map<String, String> pairs(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
