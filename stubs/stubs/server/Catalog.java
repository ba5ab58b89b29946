// Stand-in for the app's remote servers (store API and side hosts), serving on this machine.
// This file: the catalog the stand-in serves (read from stubs/catalog.json) and the JSON item
// shapes the app's parsers read (keys of core.data.base.VSCommonItem's @FieldKey annotations).
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Catalog {

    /** Hosts the item links point at; both are in stubs/hosts, so they resolve to this machine. */
    static final String IMAGES = "http://images.example";
    static final String DOWNLOADS = "http://download.example";

    record App(String appid, String title, String group, String category, String developer,
               long versionCode, String versionName, String size, double rating, long downloads,
               String updated, String minSdk, List<String> tags, String shortText, String description, String file) {
    }

    record Category(String id, String group, String title) {
    }

    record Topic(String id, String group, String title, String date, String description, List<String> items) {
    }

    record Wallpaper(String id, String title, String category, String size, long downloads) {
    }

    record Ringtone(String id, String title, String category, String duration, String size, long downloads) {
    }

    record Banner(String title, String jump, String target, List<String> groups) {
    }

    record Event(String id, String kind, String title, String description, String app, String date, List<String> parts) {
    }

    final Map<String, Object> raw;
    final List<App> apps = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Topic> topics = new ArrayList<>();
    final List<Wallpaper> wallpapers = new ArrayList<>();
    final List<Ringtone> ringtones = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final Map<String, Object> client;
    final Map<String, Object> config;

    @SuppressWarnings("unchecked")
    Catalog(String json) {
        raw = (Map<String, Object>) Json.parse(json);
        for (Map<String, Object> m : Json.objects(raw, "apps")) {
            apps.add(new App(Json.str(m, "appid", null), Json.str(m, "title", ""), Json.str(m, "group", "app"),
                    Json.str(m, "category", ""), Json.str(m, "developer", ""), Json.num(m, "version_code", 1),
                    Json.str(m, "version_name", "1.0"), Json.str(m, "size", "1 MB"), Json.dbl(m, "rating", 4.0),
                    Json.num(m, "downloads", 0), Json.str(m, "updated", ""), Json.str(m, "min_sdk", ""),
                    Json.strings(m, "tags"), Json.str(m, "short", ""), Json.str(m, "description", ""),
                    Json.str(m, "file", "apk")));
        }
        for (Map<String, Object> m : Json.objects(raw, "categories")) {
            categories.add(new Category(Json.str(m, "id", null), Json.str(m, "group", "app"), Json.str(m, "title", "")));
        }
        for (Map<String, Object> m : Json.objects(raw, "topics")) {
            topics.add(new Topic(Json.str(m, "id", null), Json.str(m, "group", "app"), Json.str(m, "title", ""),
                    Json.str(m, "date", ""), Json.str(m, "description", ""), Json.strings(m, "items")));
        }
        for (Map<String, Object> m : Json.objects(raw, "wallpapers")) {
            wallpapers.add(new Wallpaper(Json.str(m, "id", null), Json.str(m, "title", ""), Json.str(m, "category", ""),
                    Json.str(m, "size", ""), Json.num(m, "downloads", 0)));
        }
        for (Map<String, Object> m : Json.objects(raw, "ringtones")) {
            ringtones.add(new Ringtone(Json.str(m, "id", null), Json.str(m, "title", ""), Json.str(m, "category", ""),
                    Json.str(m, "duration", ""), Json.str(m, "size", ""), Json.num(m, "downloads", 0)));
        }
        for (Map<String, Object> m : Json.objects(raw, "banners")) {
            banners.add(new Banner(Json.str(m, "title", ""), Json.str(m, "jump", "app"), Json.str(m, "target", ""),
                    Json.strings(m, "groups")));
        }
        for (Map<String, Object> m : Json.objects(raw, "events")) {
            events.add(new Event(Json.str(m, "id", null), Json.str(m, "kind", "video"), Json.str(m, "title", ""),
                    Json.str(m, "description", ""), Json.str(m, "app", null), Json.str(m, "date", ""),
                    Json.strings(m, "parts")));
        }
        Object c = raw.get("client");
        client = c instanceof Map ? (Map<String, Object>) c : new LinkedHashMap<>();
        Object cf = raw.get("config");
        config = cf instanceof Map ? (Map<String, Object>) cf : new LinkedHashMap<>();
    }

    /**
     * Reads the catalog from the system property stubs.catalog, else stubs/catalog.json under the
     * working directory or above the compiled classes, else the class path resource
     * /stubs/catalog.json.
     */
    static Catalog load() {
        try {
            String prop = System.getProperty("stubs.catalog");
            if (prop != null) {
                return new Catalog(Files.readString(Path.of(prop), StandardCharsets.UTF_8));
            }
            Path cwd = Path.of(System.getProperty("user.dir"), "stubs", "catalog.json");
            if (Files.isRegularFile(cwd)) {
                return new Catalog(Files.readString(cwd, StandardCharsets.UTF_8));
            }
            Path near = findAboveClasses();
            if (near != null) {
                return new Catalog(Files.readString(near, StandardCharsets.UTF_8));
            }
            try (InputStream in = Catalog.class.getResourceAsStream("/stubs/catalog.json")) {
                if (in != null) {
                    return new Catalog(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot read catalog.json", e);
        }
        throw new IllegalStateException("stand-in server: catalog.json not found (set -Dstubs.catalog=<path>)");
    }

    private static Path findAboveClasses() {
        try {
            var src = Catalog.class.getProtectionDomain().getCodeSource();
            if (src == null) {
                return null;
            }
            File f = new File(src.getLocation().toURI());
            for (int i = 0; i < 5 && f != null; i++, f = f.getParentFile()) {
                Path p = f.toPath().resolve("stubs").resolve("catalog.json");
                if (Files.isRegularFile(p)) {
                    return p;
                }
            }
        } catch (URISyntaxException | SecurityException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    // ---------------------------------------------------------------- look-ups

    App app(String id) {
        if (id == null) {
            return null;
        }
        for (App a : apps) {
            if (a.appid().equals(id)) {
                return a;
            }
        }
        return null;
    }

    App appByName(String name) {
        for (App a : apps) {
            if (a.title().equalsIgnoreCase(name) || a.appid().equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    Category category(String id) {
        return categories.stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
    }

    Topic topic(String id) {
        return topics.stream().filter(t -> t.id().equals(id)).findFirst().orElse(null);
    }

    Wallpaper wallpaper(String id) {
        return wallpapers.stream().filter(w -> w.id().equals(id)).findFirst().orElse(null);
    }

    Ringtone ringtone(String id) {
        return ringtones.stream().filter(r -> r.id().equals(id)).findFirst().orElse(null);
    }

    Event event(String id) {
        return events.stream().filter(e -> e.id().equals(id)).findFirst().orElse(null);
    }

    List<App> apps(Predicate<App> filter) {
        return apps.stream().filter(filter).sorted(BY_DOWNLOADS).collect(Collectors.toList());
    }

    static final Comparator<App> BY_DOWNLOADS = Comparator.comparingLong(App::downloads).reversed();

    List<String> strings(String key) {
        return Json.strings(raw, key);
    }

    static boolean matches(String keyword, String... texts) {
        String k = keyword.toLowerCase(Locale.ROOT).trim();
        if (k.isEmpty()) {
            return false;
        }
        for (String t : texts) {
            if (t != null && t.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    boolean matches(String keyword, App a) {
        Category c = category(a.category());
        return matches(keyword, a.title(), a.appid(), a.developer(), a.shortText(), c == null ? null : c.title());
    }

    // ---------------------------------------------------------------- links

    static String icon(String id) {
        return IMAGES + "/icon/" + id + ".png";
    }

    static String image(String kind, String id) {
        return IMAGES + "/image/" + kind + "/" + id + ".png";
    }

    static String apkUrl(App a) {
        return DOWNLOADS + "/files/" + a.appid() + "_" + a.versionCode() + "." + a.file();
    }

    static String ringtoneUrl(String id) {
        return DOWNLOADS + "/ringtones/" + id + ".wav";
    }

    static String wallpaperUrl(String id) {
        return DOWNLOADS + "/wallpapers/" + id + ".png";
    }

    static String videoUrl(String id) {
        return DOWNLOADS + "/videos/" + id + ".mp4";
    }

    /** Download counts as the store shows them: 980K, 1.2M. */
    static String count(long n) {
        if (n >= 1_000_000) {
            return String.format(Locale.ROOT, "%.1fM", n / 1_000_000.0);
        }
        if (n >= 1_000) {
            return (n / 1_000) + "K";
        }
        return String.valueOf(n);
    }

    /** The encoding the app's core.util.ByteDigest.decode reads for packed values (Base64). */
    static String pack(Object json) {
        return Base64.getEncoder().encodeToString(Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- item shapes

    /**
     * An app row as VSCommonItem reads it. One key per field (objid from appid, title from
     * title and name with the same text, extra_value from app_type), so no alias overrides
     * another. app_type stays "normal": AppGameDetailActivity builds the detail URL from it.
     */
    Map<String, Object> appItem(App a, int css, String from) {
        Map<String, Object> m = Json.obj(
                "appid", a.appid(),
                "title", a.title(),
                "name", a.title(),
                "icon", icon(a.appid()),
                "apk", apkUrl(a),
                "size", a.size(),
                "version_name", a.versionName(),
                "version_code", a.versionCode(),
                "rating", a.rating(),
                "total_count", count(a.downloads()),
                "description", a.shortText(),
                "description_short", a.shortText(),
                "category_id", a.category(),
                "app_type", "normal",
                "item_type", 0,
                "update_time", a.updated(),
                "jump_css", 105,
                "p_list", from + "_L",
                "p_detail", from + "_D");
        if (css != 0) {
            m.put("css", css);
        }
        return m;
    }

    Map<String, Object> ringtoneItem(Ringtone r, int css, String from) {
        return Json.obj(
                "musicid", r.id(),
                "title", r.title(),
                "icon", image("ringtone", r.id()),
                "url", ringtoneUrl(r.id()),
                "size", r.size(),
                "time", r.duration(),
                "total_count", count(r.downloads()),
                "category_id", r.category(),
                "item_type", 2,
                "css", css,
                "p_list", from + "_L",
                "p_detail", from + "_D");
    }

    Map<String, Object> wallpaperItem(Wallpaper w, int css, String from) {
        return Json.obj(
                "imageid", w.id(),
                "title", w.title(),
                "icon", image("wallthumb", w.id()),
                "picture", image("wall", w.id()),
                "url", wallpaperUrl(w.id()),
                "size", w.size(),
                "total_count", count(w.downloads()),
                "category_id", w.category(),
                "item_type", 1,
                "css", css,
                "jump_css", 108,
                "p_list", from + "_L",
                "p_detail", from + "_D");
    }

    /** jump_css by group: 101 app/game topic, 103 wallpaper topic, 104 ringtone topic. */
    static int topicJump(Topic t) {
        return switch (t.group()) {
            case "wallpaper" -> 103;
            case "ringtone" -> 104;
            default -> 101;
        };
    }

    Map<String, Object> topicItem(Topic t, int css, String from) {
        return Json.obj(
                "id", t.id(),
                "title", t.title(),
                "picture", image("topic", t.id()),
                "icon", image("topic", t.id()),
                "description", t.description(),
                "create_time", t.date(),
                "css", css,
                "jump_css", topicJump(t),
                "jump_css_value", t.id(),
                "p_list", from + "_L",
                "p_detail", from + "_D");
    }

    /** jump_css by group: 112 app/game category detail, 109 ringtone, 114 wallpaper. */
    Map<String, Object> categoryItem(Category c, int css) {
        int jump = switch (c.group()) {
            case "wallpaper" -> 114;
            case "ringtone" -> 109;
            default -> 112;
        };
        return Json.obj(
                "id", c.id(),
                "category_id", c.id(),
                "title", c.title(),
                "icon", image("cat", c.id()),
                "picture", image("cat", c.id()),
                "amount", String.valueOf(countIn(c)),
                "css", css,
                "jump_css", jump,
                "p_list", "CAT_" + c.id() + "_L",
                "p_detail", "CAT_" + c.id() + "_D");
    }

    long countIn(Category c) {
        return switch (c.group()) {
            case "wallpaper" -> wallpapers.stream().filter(w -> w.category().equals(c.id())).count();
            case "ringtone" -> ringtones.stream().filter(r -> r.category().equals(c.id())).count();
            default -> apps.stream().filter(a -> a.category().equals(c.id())).count();
        };
    }

    /** A banner picture in a gallery (css 1001/1009 rows): opens an app (105) or a topic (101). */
    Map<String, Object> bannerItem(Banner b, int index) {
        boolean toApp = "app".equals(b.jump());
        Map<String, Object> m = Json.obj(
                "title", b.title(),
                "picture", image("banner", b.target()),
                "jump_css", toApp ? 105 : topicJumpFor(b.target()),
                "jump_css_value", b.target(),
                "p_list", "BANNER_L",
                "p_detail", "BANNER_D",
                "index", String.valueOf(index + 1));
        m.put(toApp ? "appid" : "id", b.target());
        return m;
    }

    private int topicJumpFor(String topicId) {
        Topic t = topic(topicId);
        return t == null ? 101 : topicJump(t);
    }

    Map<String, Object> eventItem(Event e, int css) {
        int jump = switch (e.kind()) {
            case "video" -> 504;
            case "multi" -> 505;
            default -> 507;
        };
        Map<String, Object> m = Json.obj(
                "id", e.id(),
                "title", e.title(),
                "picture", image("event", e.id()),
                "description", e.description(),
                "create_time", e.date(),
                "css", css,
                "jump_css", jump,
                "jump_css_value", e.id(),
                "type", e.kind());
        if ("video".equals(e.kind())) {
            m.put("video_url", videoUrl(e.id()));
        }
        // events run for 30 days from now (seconds since the epoch); the app drops expired ones
        m.put("expire_time", System.currentTimeMillis() / 1000 + 30L * 86400);
        return m;
    }
}
