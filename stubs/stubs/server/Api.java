// Stand-in for the app's remote servers (store API and side hosts), serving on this machine.
// This file: the endpoints. Each answer is computed from the catalog and the request (paging
// from "page", search by "keyword", detail by id, filters by group/category/topic, updates from
// the installed apps the app posts), in the shape the app's parser for that URL reads.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import stubs.server.Catalog.App;
import stubs.server.Catalog.Banner;
import stubs.server.Catalog.Category;
import stubs.server.Catalog.Event;
import stubs.server.Catalog.Ringtone;
import stubs.server.Catalog.Topic;
import stubs.server.Catalog.Wallpaper;
import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

final class Api {

    private final Catalog cat;
    private final Map<String, byte[]> fileCache = new ConcurrentHashMap<>();

    Api(Catalog catalog) {
        this.cat = catalog;
    }

    /**
     * Routes on the path alone: every host in stubs/hosts comes here, and no two of the app's
     * hosts use one path for different things (api.store/api.catalog/api.market/rank.api all
     * serve the same store API).
     */
    Resp route(Req r) {
        String p = r.path.endsWith("/") && r.path.length() > 1 ? r.path.substring(0, r.path.length() - 1) : r.path;

        // ---- files (images.example, download.example, client.android.store.example)
        if (p.startsWith("/icon/") || p.startsWith("/image/") || p.startsWith("/files/") || p.startsWith("/client/")
                || p.startsWith("/ringtones/") || p.startsWith("/wallpapers/") || p.startsWith("/videos/")
                || p.startsWith("/sdk_live_apk/")) {
            return file(p);
        }

        // ---- side hosts: stats.example, stat.appstore.example (recorded by StubServer)
        if (p.startsWith("/data/")) {
            return Resp.json(Json.obj("error", "0", "status", 0, "msg", "ok", "time", System.currentTimeMillis()));
        }

        switch (p) {
            case "/api/bestselect/new":
                return bestSelect(r);
            case "/api/rank/list":
                return rank(r);
            case "/api/topic/list":
                return topicList(r, r.param("group", "app"));
            case "/api/category/list":
                return categoryList(r, r.param("group", "app"));
            case "/api/category/detail":
                return categoryDetail(r);
            case "/api/topicnew/details":
                return topicDetail(r);
            case "/api/app/list":
                return appList(r);
            case "/api/app/new":
                return appDetail(r);
            case "/api/wallpaper/category":
                return categoryList(r, "wallpaper");
            case "/api/wallpaper/mode":
                return wallpaperMode(r);
            case "/api/wallpaper/topic":
                return topicList(r, "wallpaper");
            case "/api/wallpaper/topic/detail":
                return topicDetail(r);
            case "/api/wallpaper/category/detail":
                return wallpaperCategory(r);
            case "/api/music/category":
                return categoryList(r, "ringtone");
            case "/api/music/mode":
                return musicMode(r);
            case "/api/music/topic":
                return topicList(r, "ringtone");
            case "/api/music/topic/detail":
                return topicDetail(r);
            case "/api/music/category/detail":
                return musicCategory(r);
            case "/api/searchlc/result":
                return search(r);
            case "/api/searchlc/guessing_word":
                return suggestions(r);
            case "/api/hotword":
                return hotwords(r);
            case "/api/hotsearch":
                return hotSearch();
            case "/api/upgradenew/list":
                return upgradeList(r);
            case "/api/upgrade/list":
                return upgradeCheck(r);
            case "/api/appclient/upgrade":
                return clientUpgrade(r);
            case "/api/configureparams":
                return Resp.json(envelope(new LinkedHashMap<>(cat.config)));
            case "/api/notification/fcm":
                return Resp.json(envelope(Json.obj("topics", cat.strings("push_topics"))));
            case "/api/popup":
                return popup(r);
            case "/api/feedback/add":
                return Resp.json(Json.obj("status", 0, "msg", "ok", "error", "0", "time", System.currentTimeMillis()));
            case "/api/advertisement/new_page":
                return eventsPage(r);
            case "/api/advertisement/videodetail":
            case "/api/advertisement/evaluatedetail":
            case "/api/advertisement/eva_multi_detail":
                return eventDetail(r, p.substring(p.lastIndexOf('/') + 1));
            case "/api/advertisement/evaluate_page":
                return evaluatePage(r);
            default:
                break;
        }
        if (p.startsWith("/api/recommend/appid/")) {
            return similar(r, p.substring("/api/recommend/appid/".length()));
        }
        return Resp.json(404, Json.obj("status", 404, "msg", "no such endpoint on the stand-in server: " + r.path));
    }

    // ================================================================ envelopes

    private Map<String, Object> envelope(Object data) {
        return Json.obj("status", 0, "msg", "ok", "time", System.currentTimeMillis(),
                "country", Json.str(cat.raw, "country", "US"), "data", data);
    }

    /**
     * The list envelope: {"status":0,"msg":"ok","time":..,"data":{"data":[rows of page p],
     * "paging":{..},"extra_data":{..}}}. Page numbers start at 1; a page past the end is empty.
     */
    private Resp list(Req r, List<? extends Map<String, Object>> rows, int defaultPageSize, Map<String, Object> extra) {
        int size = Math.max(1, r.intParam("pagesize", r.intParam("page_size", defaultPageSize)));
        int page = Math.max(1, r.intParam("page", 1));
        int total = rows.size();
        int pages = Math.max(1, (total + size - 1) / size);
        int from = Math.min(total, (page - 1) * size);
        int to = Math.min(total, from + size);
        Map<String, Object> paging = Json.obj(
                "page", page,
                "page_size", size,
                "page_total", pages,
                "page_previous", Math.max(1, page - 1),
                "page_next", Math.min(pages, page + 1),
                "row_total", total,
                "row_start", from + 1);
        Map<String, Object> data = Json.obj(
                "data", new ArrayList<>(rows.subList(from, to)),
                "paging", paging,
                "extra_data", extra == null ? new LinkedHashMap<>() : extra);
        return Resp.json(envelope(data));
    }

    /** An echo of the "content" parameter (the report positions the topic/url-list handlers
     *  decode from extra_data.content), plus any extra members. */
    private static Map<String, Object> extraWithContent(Req r, Object... more) {
        Map<String, Object> extra = Json.obj(more);
        String content = r.param("content");
        if (content != null && !content.isEmpty()) {
            extra.put("content", content);
        }
        return extra;
    }

    // ================================================================ feeds and lists

    /**
     * The best-select feed. pagemode=home: header rows first (a css 1001 "ads" gallery and the
     * css 1101 "Icons Menu", which BestSelectDataHandler moves to the header), the css 1007 home
     * ads strip (the events), then modules (1003 apps, 1005 banner, 1002 title, 2005 app rows,
     * 1010 ringtone grid, 1008 wallpapers, 2001 two features, ...) with the ad slots' rows among
     * them (5005 ad card, 5003/5004 medium rectangles), then every other app and game as 2005
     * rows. pagemode=app|game: the same for one group. Paged by rows.
     */
    private Resp bestSelect(Req r) {
        String mode = r.param("pagemode", "home");
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> shown = new LinkedHashSet<>();
        if (mode.equals("home")) {
            rows.add(gallery(1001, "ads", "home"));
            rows.add(Json.obj("css", 1101, "title", "Icons Menu"));
            List<Map<String, Object>> homeAds = new ArrayList<>();
            for (Event e : cat.events) {
                homeAds.add(cat.eventItem(e, 0));
            }
            rows.add(Json.obj("css", 1007, "details", homeAds));
            rows.add(appModule(1003, "Editor's Choice", a -> a.tags().contains("editor") && a.group().equals("app"),
                    113, "/api/app/list/?tag=editor&group=app", 3, "HOME_EDITOR", shown));
            rows.add(Json.obj("css", 5005));
            Topic banner = firstTopic("app");
            if (banner != null) {
                rows.add(Json.obj("css", 1005, "details", List.of(cat.topicItem(banner, 0, "HOME_BANNER"))));
            }
            rows.add(Json.obj("css", 1002, "title", "Popular Apps", "jump_css", 122));
            for (App a : cat.apps(a -> a.group().equals("app") && !shown.contains(a.appid())).subList(0, 3)) {
                rows.add(cat.appItem(a, 2005, "HOME_POPULAR"));
                shown.add(a.appid());
            }
            rows.add(Json.obj("css", 5003));
            List<Map<String, Object>> tones = new ArrayList<>();
            for (Ringtone t : topRingtones(3)) {
                tones.add(cat.ringtoneItem(t, 0, "HOME_RINGTONE"));
            }
            rows.add(Json.obj("css", 1010, "title", "Hot Ringtones", "jump_css", 123, "details", tones));
            List<Map<String, Object>> walls = new ArrayList<>();
            for (Wallpaper w : topWallpapers(6)) {
                walls.add(cat.wallpaperItem(w, 0, "HOME_WALLPAPER"));
            }
            // jump_css 110 (no-op) shows the "more" link; BestSelectAppsTitle opens the wallpapers
            // screen itself for css 1008.
            rows.add(Json.obj("css", 1008, "title", "Wallpapers", "jump_css", 110, "details", walls));
            rows.add(Json.obj("css", 5004));
            List<Map<String, Object>> features = new ArrayList<>();
            for (Topic t : cat.topics) {
                if (features.size() < 2 && !t.equals(banner) && (t.group().equals("app") || t.group().equals("game"))) {
                    features.add(cat.topicItem(t, 0, "HOME_FEATURE"));
                }
            }
            rows.add(Json.obj("css", 2001, "details", features));
            rows.add(appModule(1003, "Hot Games", a -> a.group().equals("game"), 121, null, 3, "HOME_GAMES", shown));
            rows.add(Json.obj("css", 1002, "title", "More Apps & Games"));
            for (App a : cat.apps(a -> !shown.contains(a.appid()))) {
                rows.add(cat.appItem(a, 2005, "HOME_MORE"));
            }
            return list(r, rows, 12, Json.obj("client_ip", "127.0.0.1"));
        }
        String group = mode.equals("game") ? "game" : "app";
        String code = group.toUpperCase(Locale.ROOT) + "_BEST";
        rows.add(gallery(1001, "banner", group));
        rows.add(appModule(1003, "Editor's Choice", a -> a.group().equals(group) && a.tags().contains("editor"), 113,
                "/api/app/list/?tag=editor&group=" + group, 3, code, shown));
        rows.add(Json.obj("css", 1002, "title", group.equals("game") ? "Top Games" : "Top Apps",
                "jump_css", 113, "jump_css_value", "/api/rank/list/?group=" + group));
        for (App a : cat.apps(a -> a.group().equals(group) && !shown.contains(a.appid()))) {
            rows.add(cat.appItem(a, 2005, code));
        }
        return list(r, rows, 12, null);
    }

    private Map<String, Object> gallery(int css, String type, String group) {
        List<Map<String, Object>> pics = new ArrayList<>();
        for (Banner b : cat.banners) {
            if (b.groups().contains(group)) {
                pics.add(cat.bannerItem(b, pics.size()));
            }
        }
        return Json.obj("css", css, "type", type, "title", "Banner", "details", pics);
    }

    private Map<String, Object> appModule(int css, String title, java.util.function.Predicate<App> filter, int jump,
                                          String jumpValue, int n, String from, Set<String> shown) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (App a : cat.apps(filter)) {
            if (items.size() < n && !shown.contains(a.appid())) {
                items.add(cat.appItem(a, 0, from));
                shown.add(a.appid());
            }
        }
        return Json.obj("css", css, "title", title, "jump_css", jump, "jump_css_value", jumpValue, "details", items);
    }

    private Topic firstTopic(String group) {
        return cat.topics.stream().filter(t -> t.group().equals(group)).findFirst().orElse(null);
    }

    private List<Ringtone> topRingtones(int n) {
        return cat.ringtones.stream().sorted(Comparator.comparingLong(Ringtone::downloads).reversed()).limit(n)
                .collect(Collectors.toList());
    }

    private List<Wallpaper> topWallpapers(int n) {
        return cat.wallpapers.stream().sorted(Comparator.comparingLong(Wallpaper::downloads).reversed()).limit(n)
                .collect(Collectors.toList());
    }

    /** Ranking of one group by downloads, css 2005; the first three carry css_badge 11/12/13. */
    private Resp rank(Req r) {
        String group = r.param("group", "app");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<App> ranked = cat.apps(a -> a.group().equals(group));
        for (int i = 0; i < ranked.size(); i++) {
            Map<String, Object> m = cat.appItem(ranked.get(i), 2005, group.toUpperCase(Locale.ROOT) + "_RANK");
            if (i < 3) {
                m.put("css_badge", 11 + i);
            }
            rows.add(m);
        }
        return list(r, rows, 10, null);
    }

    /** Topics of a group as css 2006 rows (jump 101 app/game, 103 wallpaper, 104 ringtone). */
    private Resp topicList(Req r, String group) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Topic t : cat.topics) {
            if (t.group().equals(group)) {
                rows.add(cat.topicItem(t, 2006, group.toUpperCase(Locale.ROOT) + "_TOPIC"));
            }
        }
        return list(r, rows, 10, null);
    }

    /**
     * Categories of a group: css 2002 rows for apps/games, css 2007 tiles for ringtones and
     * wallpapers. App/game lists carry extra_data {"css":2001,"feature":[two topics]}, which
     * CategoryDataHandler turns into a header.
     */
    private Resp categoryList(Req r, String group) {
        boolean tiles = group.equals("ringtone") || group.equals("wallpaper");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Category c : cat.categories) {
            if (c.group().equals(group)) {
                rows.add(cat.categoryItem(c, tiles ? 2007 : 2002));
            }
        }
        Map<String, Object> extra = null;
        if (!tiles) {
            List<Map<String, Object>> feature = new ArrayList<>();
            for (Topic t : cat.topics) {
                if (t.group().equals(group) && feature.size() < 2) {
                    feature.add(Json.obj("id", t.id(), "title", t.title(), "subtitle", t.description(),
                            "picture", Catalog.image("topic", t.id()), "jump_css", Catalog.topicJump(t),
                            "jump_css_value", t.id(), "p_list", "FEATURE_L", "p_detail", "FEATURE_D"));
                }
            }
            extra = Json.obj("css", 2001, "feature", feature);
        }
        return list(r, rows, 20, extra);
    }

    /** Apps of one category; type 3 = hot (downloads), 2 = new (update time), 1 = rating. */
    private Resp categoryDetail(Req r) {
        String id = r.param("category_id", r.param("id", ""));
        Category c = cat.category(id);
        if (c == null) {
            return notFound("category " + id);
        }
        int type = r.intParam("type", 3);
        List<App> apps = cat.apps(a -> a.category().equals(id));
        if (type == 2) {
            apps.sort(Comparator.comparing(App::updated).reversed());
        } else if (type == 1) {
            apps.sort(Comparator.comparingDouble(App::rating).reversed());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (App a : apps) {
            rows.add(cat.appItem(a, 2005, "CAT_" + id));
        }
        return list(r, rows, 10, Json.obj("category_id", id, "title", c.title()));
    }

    /**
     * One topic: app/game topics give a css 2008 picture row then css 2005 apps
     * (TopicDetailDataHandler makes them 2032); wallpaper topics give css 2008 wallpapers;
     * ringtone topics give css 2009 ringtones. extra_data echoes "content".
     */
    private Resp topicDetail(Req r) {
        String id = r.param("id", "");
        Topic t = cat.topic(id);
        if (t == null) {
            return notFound("topic " + id);
        }
        String from = "TOPIC_" + t.id();
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (t.group()) {
            case "wallpaper" -> {
                for (String wid : t.items()) {
                    Wallpaper w = cat.wallpaper(wid);
                    if (w != null) {
                        rows.add(cat.wallpaperItem(w, 2008, from));
                    }
                }
            }
            case "ringtone" -> {
                for (String rid : t.items()) {
                    Ringtone x = cat.ringtone(rid);
                    if (x != null) {
                        rows.add(cat.ringtoneItem(x, 2009, from));
                    }
                }
            }
            default -> {
                rows.add(Json.obj("css", 2008, "title", t.title(), "picture", Catalog.image("topic", t.id()),
                        "description", t.description(), "jump_css", 110));
                for (String aid : t.items()) {
                    App a = cat.app(aid);
                    if (a != null) {
                        rows.add(cat.appItem(a, 2005, from));
                    }
                }
            }
        }
        return list(r, rows, 20, extraWithContent(r, "id", t.id(), "title", t.title(), "description", t.description()));
    }

    /**
     * The generic app list the "more" links open through UrlListActivity (ApiUrls.getPathUrl):
     * filters tag, group, category_id; sort=downloads|new|rating. extra_data echoes "content".
     */
    private Resp appList(Req r) {
        String tag = r.param("tag");
        String group = r.param("group");
        String category = r.param("category_id");
        List<App> apps = cat.apps(a -> (tag == null || a.tags().contains(tag))
                && (group == null || a.group().equals(group))
                && (category == null || a.category().equals(category)));
        String sort = r.param("sort", "downloads");
        if (sort.equals("new")) {
            apps.sort(Comparator.comparing(App::updated).reversed());
        } else if (sort.equals("rating")) {
            apps.sort(Comparator.comparingDouble(App::rating).reversed());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (App a : apps) {
            rows.add(cat.appItem(a, 2005, "LIST_" + (tag != null ? tag : group != null ? group : "all")));
        }
        return list(r, rows, 10, extraWithContent(r));
    }

    private Resp wallpaperMode(Req r) {
        String module = r.param("module", "hot");
        List<Wallpaper> ws = new ArrayList<>(cat.wallpapers);
        if (module.equals("hot")) {
            ws.sort(Comparator.comparingLong(Wallpaper::downloads).reversed());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Wallpaper w : ws) {
            rows.add(cat.wallpaperItem(w, 2008, "WALL_" + module.toUpperCase(Locale.ROOT)));
        }
        return list(r, rows, 10, null);
    }

    private Resp wallpaperCategory(Req r) {
        String id = r.param("category_id", r.param("id", ""));
        Category c = cat.category(id);
        if (c == null) {
            return notFound("wallpaper category " + id);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Wallpaper w : cat.wallpapers) {
            if (w.category().equals(id)) {
                rows.add(cat.wallpaperItem(w, 2008, "WALLCAT_" + id));
            }
        }
        return list(r, rows, 10, Json.obj("category_id", id, "title", c.title()));
    }

    private Resp musicMode(Req r) {
        String module = r.param("module", "rank");
        List<Ringtone> rs = new ArrayList<>(cat.ringtones);
        if (module.equals("rank") || module.equals("hot")) {
            rs.sort(Comparator.comparingLong(Ringtone::downloads).reversed());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Ringtone x : rs) {
            rows.add(cat.ringtoneItem(x, 2009, "MUSIC_" + module.toUpperCase(Locale.ROOT)));
        }
        return list(r, rows, 10, null);
    }

    private Resp musicCategory(Req r) {
        String id = r.param("category_id", r.param("id", ""));
        Category c = cat.category(id);
        if (c == null) {
            return notFound("ringtone category " + id);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Ringtone x : cat.ringtones) {
            if (x.category().equals(id)) {
                rows.add(cat.ringtoneItem(x, 2009, "MUSICCAT_" + id));
            }
        }
        return list(r, rows, 10, Json.obj("category_id", id, "title", c.title()));
    }

    // ================================================================ app detail

    /**
     * App detail by appid (package), id or name: css 2013 info (title = developer, version,
     * update time, requirement), 2012 description, 2011 screenshots (details with picture),
     * 1003 "You may also like" (three similar apps). extra_data holds the app row itself.
     */
    private Resp appDetail(Req r) {
        String key = r.param("appid", r.param("id", r.param("name", "")));
        App a = cat.app(key);
        if (a == null) {
            a = cat.appByName(key);
        }
        if (a == null) {
            return notFound("app " + key);
        }
        String from = "DETAIL_" + a.appid();
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(Json.obj("css", 2013, "title", a.developer(), "version_name", a.versionName(),
                "update_time", a.updated(), "operating_systems", a.minSdk()));
        rows.add(Json.obj("css", 2012, "description", a.description()));
        List<Map<String, Object>> shots = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            shots.add(Json.obj("picture", Catalog.image("shot", a.appid() + "_" + i)));
        }
        rows.add(Json.obj("css", 2011, "jump_css", 111, "appid", a.appid(), "title", a.title(), "details", shots));
        List<Map<String, Object>> similar = new ArrayList<>();
        for (App s : similarApps(a, 3)) {
            similar.add(cat.appItem(s, 0, from));
        }
        rows.add(Json.obj("css", 1003, "title", "You may also like", "jump_css", 113,
                "jump_css_value", "/api/app/list/?category_id=" + a.category(), "details", similar));
        return list(r, rows, 20, cat.appItem(a, 0, from));
    }

    private List<App> similarApps(App a, int n) {
        List<App> out = new ArrayList<>(cat.apps(x -> x.category().equals(a.category()) && !x.equals(a)));
        for (App x : cat.apps(x -> x.group().equals(a.group()) && !x.category().equals(a.category()))) {
            out.add(x);
        }
        return out.subList(0, Math.min(n, out.size()));
    }

    /** /api/recommend/appid/{appid}/: similar apps; extra_data.appid names the app asked about. */
    private Resp similar(Req r, String tail) {
        String id = tail.endsWith("/") ? tail.substring(0, tail.length() - 1) : tail;
        App a = cat.app(id);
        if (a == null) {
            return notFound("app " + id);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (App s : similarApps(a, 6)) {
            rows.add(cat.appItem(s, 2032, "RECOMMEND"));
        }
        return list(r, rows, 6, Json.obj("appid", a.appid()));
    }

    // ================================================================ search

    /**
     * /api/searchlc/result/?keyword&type. all: section heads (css 6010 with jump_css 310/311/312
     * and count) over apps (6009, with screenkey shots), ringtones (2009), wallpapers (2008);
     * apps: 2005 rows; music: 2009; wallpaper: 2008. No match: a css 2030 row first (title = the
     * catalog's search_recommend_word), then popular apps for all/apps.
     */
    private Resp search(Req r) {
        String kw = r.param("keyword", "");
        String type = r.param("type", "all");
        List<App> apps = cat.apps(a -> cat.matches(kw, a));
        List<Ringtone> tones = cat.ringtones.stream().filter(x -> Catalog.matches(kw, x.title(), catTitle(x.category())))
                .collect(Collectors.toList());
        List<Wallpaper> walls = cat.wallpapers.stream().filter(x -> Catalog.matches(kw, x.title(), catTitle(x.category())))
                .collect(Collectors.toList());
        List<Map<String, Object>> rows = new ArrayList<>();
        String from = "SEARCH_" + type.toUpperCase(Locale.ROOT);
        switch (type) {
            case "apps" -> apps.forEach(a -> rows.add(cat.appItem(a, 2005, from)));
            case "music" -> tones.forEach(x -> rows.add(cat.ringtoneItem(x, 2009, from)));
            case "wallpaper" -> walls.forEach(x -> rows.add(cat.wallpaperItem(x, 2008, from)));
            default -> {
                if (!apps.isEmpty()) {
                    rows.add(Json.obj("css", 6010, "jump_css", 310, "count", apps.size(), "title", "Apps"));
                    for (App a : apps.subList(0, Math.min(3, apps.size()))) {
                        Map<String, Object> m = cat.appItem(a, 6009, from);
                        List<Map<String, Object>> shots = new ArrayList<>();
                        for (int i = 1; i <= 3; i++) {
                            shots.add(Json.obj("picture", Catalog.image("shot", a.appid() + "_" + i)));
                        }
                        m.put("screenkey", shots);
                        rows.add(m);
                    }
                }
                if (!tones.isEmpty()) {
                    rows.add(Json.obj("css", 6010, "jump_css", 311, "count", tones.size(), "title", "Ringtones"));
                    tones.stream().limit(3).forEach(x -> rows.add(cat.ringtoneItem(x, 2009, from)));
                }
                if (!walls.isEmpty()) {
                    rows.add(Json.obj("css", 6010, "jump_css", 312, "count", walls.size(), "title", "Wallpapers"));
                    walls.stream().limit(4).forEach(x -> rows.add(cat.wallpaperItem(x, 2008, from)));
                }
            }
        }
        if (rows.isEmpty()) {
            rows.add(Json.obj("css", 2030, "title", Json.str(cat.client, "search_recommend_word", "No results")));
            if (type.equals("all") || type.equals("apps")) {
                cat.apps(a -> a.tags().contains("hot")).stream().limit(6)
                        .forEach(a -> rows.add(cat.appItem(a, 2005, "SEARCH_NONE")));
            }
        }
        return list(r, rows, 20, Json.obj("keyword", kw, "type", type));
    }

    private String catTitle(String id) {
        Category c = cat.category(id);
        return c == null ? null : c.title();
    }

    /**
     * Suggestions while typing (DropDownWindow): the best app as css 6000, matching topics as
     * 6001 (app/game), 6002 (ringtone) or 6003 (wallpaper), then plain words ("word", jump_css
     * 300) from hot words and titles.
     */
    private Resp suggestions(Req r) {
        String kw = r.param("keyword", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<App> apps = cat.apps(a -> cat.matches(kw, a));
        if (!apps.isEmpty()) {
            rows.add(cat.appItem(apps.get(0), 6000, "SUGGEST"));
        }
        for (Topic t : cat.topics) {
            if (Catalog.matches(kw, t.title())) {
                int css = switch (t.group()) {
                    case "ringtone" -> 6002;
                    case "wallpaper" -> 6003;
                    default -> 6001;
                };
                rows.add(cat.topicItem(t, css, "SUGGEST"));
            }
        }
        List<String> titles = new ArrayList<>(cat.strings("hotwords"));
        apps.forEach(a -> titles.add(a.title()));
        cat.wallpapers.forEach(w -> titles.add(w.title()));
        cat.ringtones.forEach(x -> titles.add(x.title()));
        Set<String> words = new LinkedHashSet<>();
        for (String t : titles) {
            if (Catalog.matches(kw, t)) {
                words.add(t);
            }
        }
        words.stream().limit(8).forEach(w -> rows.add(Json.obj("word", w, "jump_css", 300)));
        return list(r, rows, 20, Json.obj("keyword", kw));
    }

    /** Hot words as the list envelope's data.data [{"word":..}] (HotwordPresenter). */
    private Resp hotwords(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String w : cat.strings("hotwords")) {
            rows.add(Json.obj("word", w, "jump_css", 300));
        }
        return list(r, rows, 50, null);
    }

    /**
     * Search recommendations (SearchRecommendationLoader): data.typeword = words
     * {"word","is_highlight","jump_css":300}; data.typeicon = app tiles {"title","picture",
     * "jump_css":105,"jump_css_value": Base64 of the app row's JSON}.
     */
    private Resp hotSearch() {
        List<String> highlight = cat.strings("highlight_words");
        List<Map<String, Object>> words = new ArrayList<>();
        for (String w : cat.strings("hotwords")) {
            words.add(Json.obj("word", w, "is_highlight", highlight.contains(w), "jump_css", 300));
        }
        List<Map<String, Object>> icons = new ArrayList<>();
        for (String id : cat.strings("hot_search_icons")) {
            App a = cat.app(id);
            if (a != null) {
                icons.add(Json.obj("title", a.title(), "picture", Catalog.icon(a.appid()), "jump_css", 105,
                        "jump_css_value", Catalog.pack(cat.appItem(a, 0, "HOTSEARCH"))));
            }
        }
        return Resp.json(envelope(Json.obj("typeword", words, "typeicon", icons)));
    }

    // ================================================================ updates

    /** An installed app as posted: version code -1 when the request did not say. */
    private record Installed(String appid, long versionCode, String versionName) {
    }

    /**
     * Installed apps from the request, in any of these forms (body field or query parameter):
     * apps_info=[{"appid":"p","version_code":3,"version_name":"1.0"}] (CheckUpdateService's
     * form; packageName/package/versionCode also accepted), or apps / appids / installed /
     * packages as a JSON array or a list "p:3,q:7" (separators , ; or newline; p|3 also works).
     */
    private Map<String, Installed> installed(Req r) {
        Map<String, Installed> out = new LinkedHashMap<>();
        for (String field : new String[]{"apps_info", "apps", "appids", "installed", "packages", "installed_apps"}) {
            String v = r.param(field);
            if (v == null || v.isBlank()) {
                continue;
            }
            Object parsed = Json.tryParse(v);
            if (parsed instanceof List<?> list) {
                for (Object o : list) {
                    if (o instanceof Map<?, ?> m) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> mm = (Map<String, Object>) m;
                        String id = Json.str(mm, "appid", Json.str(mm, "packageName", Json.str(mm, "package",
                                Json.str(mm, "pkg", null))));
                        long vc = Json.num(mm, "version_code", Json.num(mm, "versionCode", -1));
                        String vn = Json.str(mm, "version_name", Json.str(mm, "versionName", null));
                        if (id != null) {
                            out.put(id, new Installed(id, vc, vn));
                        }
                    } else if (o != null) {
                        addInstalled(out, o.toString());
                    }
                }
            } else {
                for (String entry : v.split("[,;\\n]")) {
                    addInstalled(out, entry);
                }
            }
        }
        return out;
    }

    private static void addInstalled(Map<String, Installed> out, String entry) {
        String e = entry.trim();
        if (e.isEmpty()) {
            return;
        }
        String[] parts = e.split("[:|]");
        long vc = -1;
        if (parts.length > 1) {
            try {
                vc = Long.parseLong(parts[1].trim());
            } catch (NumberFormatException ignored) {
                vc = -1;
            }
        }
        out.put(parts[0].trim(), new Installed(parts[0].trim(), vc, null));
    }

    private List<App> updatesFor(Map<String, Installed> installed) {
        List<App> out = new ArrayList<>();
        for (Installed i : installed.values()) {
            App a = cat.app(i.appid());
            if (a != null && i.versionCode() >= 0 && a.versionCode() > i.versionCode()) {
                out.add(a);
            }
        }
        out.sort(Catalog.BY_DOWNLOADS);
        return out;
    }

    /**
     * /api/upgradenew/list/ (POSTed installed apps): one css 2020 row per installed app whose
     * version_code is lower than the catalog's (version_name "old->new" when the old name was
     * sent). Without onlyupdates=ok (UpdateActivity) there follow a css 2021 "update all" row
     * (title = the count) or a css 2022 "no updates" picture, then a css 2023 title and three
     * not-installed apps as 2005 rows.
     */
    private Resp upgradeList(Req r) {
        Map<String, Installed> installed = installed(r);
        List<App> updates = updatesFor(installed);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (App a : updates) {
            Installed i = installed.get(a.appid());
            Map<String, Object> m = cat.appItem(a, 2020, "UPDATE");
            m.remove("description");
            m.put("update_info", "What's new in " + a.versionName() + ": fixes and improvements.");
            if (i.versionName() != null) {
                m.put("version_name", i.versionName() + "->" + a.versionName());
            }
            rows.add(m);
        }
        if (!"ok".equals(r.param("onlyupdates"))) {
            if (updates.isEmpty()) {
                rows.add(Json.obj("css", 2022));
            } else {
                rows.add(Json.obj("css", 2021, "title", String.valueOf(updates.size()), "jump_css", 203));
            }
            rows.add(Json.obj("css", 2023, "title", "Recommended for you"));
            cat.apps(a -> !installed.containsKey(a.appid()) && a.tags().contains("editor")).stream().limit(3)
                    .forEach(a -> rows.add(cat.appItem(a, 2005, "UPDATE_RECOMMEND")));
        }
        return list(r, rows, 10000, Json.obj("update_count", updates.size()));
    }

    /** https://api.example/api/upgrade/list (CheckUpdateService): {"data":{"data":[updates]}}. */
    private Resp upgradeCheck(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (App a : updatesFor(installed(r))) {
            rows.add(cat.appItem(a, 2020, "UPGRADE_CHECK"));
        }
        return list(r, rows, 100, null);
    }

    /**
     * Client self-update (ClientUpdateInfo): is_latest compares the version_code the app's HTTP
     * client appends to every URL with the catalog's client.version_code (none or 0 sent: latest).
     */
    private Resp clientUpgrade(Req r) {
        long latest = Json.num(cat.client, "version_code", 1);
        long current = r.intParam("version_code", -1);
        // 0 or absent is a build without a version code (e.g. a manifest without one): no offer.
        boolean isLatest = current <= 0 || current >= latest;
        String vn = Json.str(cat.client, "version_name", "1.0");
        Map<String, Object> data = Json.obj(
                "apk", Catalog.DOWNLOADS + "/client/vshare-market-" + latest + ".apk",
                "version_code", latest,
                "version_name", vn,
                "is_forced", Boolean.TRUE.equals(cat.client.get("is_forced")),
                "is_latest", isLatest,
                "upgrade_info", Json.str(cat.client, "upgrade_info", ""),
                "search_recommend_word", Json.str(cat.client, "search_recommend_word", ""),
                "app_shareword", Json.str(cat.client, "app_shareword", ""),
                "client_shareword", Json.str(cat.client, "client_shareword", ""));
        return Resp.json(envelope(data));
    }

    /**
     * InstallMustDialog: {"data":{"data":{"title","subtitle"},"detail_data":[apps]}} for
     * type installmust|popup; apps come from the popup's tags, minus those in the posted appids.
     */
    private Resp popup(Req r) {
        String type = r.param("type", "popup");
        @SuppressWarnings("unchecked")
        Map<String, Object> popups = cat.raw.get("popup") instanceof Map ? (Map<String, Object>) cat.raw.get("popup") : Map.of();
        @SuppressWarnings("unchecked")
        Map<String, Object> conf = popups.get(type) instanceof Map ? (Map<String, Object>) popups.get(type) : Map.of();
        List<String> tags = Json.strings(conf, "tags");
        Map<String, Installed> installed = installed(r);
        List<Map<String, Object>> apps = new ArrayList<>();
        for (App a : cat.apps(a -> !installed.containsKey(a.appid()) && (tags.isEmpty() || a.tags().stream().anyMatch(tags::contains)))) {
            if (apps.size() < 9) {
                apps.add(cat.appItem(a, 0, "POPUP_" + type.toUpperCase(Locale.ROOT)));
            }
        }
        Map<String, Object> data = Json.obj(
                "data", Json.obj("title", Json.str(conf, "title", "Recommended"), "subtitle", Json.str(conf, "subtitle", "")),
                "detail_data", apps);
        return Resp.json(envelope(data));
    }

    // ================================================================ events (advertisement pages)

    /**
     * The events page (AdvertisingActivity): video events css 1018 (jump 504), others 1021
     * (505/507), and two css 5003 ad rows, which AdvertisingDataHandler places between them.
     */
    private Resp eventsPage(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Event e : cat.events) {
            rows.add(cat.eventItem(e, "video".equals(e.kind()) ? 1018 : 1021));
        }
        rows.add(Json.obj("css", 5003));
        rows.add(Json.obj("css", 5003));
        return list(r, rows, 10, null);
    }

    /**
     * videodetail: the video row (1018, video_url) then the app it is about (2005);
     * evaluatedetail: a css 2033 row whose eva_url is the review page, then the app;
     * eva_multi_detail: the event and its parts as 1021 rows, then the app.
     */
    private Resp eventDetail(Req r, String kind) {
        String id = r.param("id", "");
        Event e = cat.event(id);
        if (e == null) {
            return notFound("event " + id);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (kind) {
            case "videodetail" -> rows.add(cat.eventItem(e, 1018));
            case "evaluatedetail" -> rows.add(Json.obj("css", 2033, "id", e.id(), "title", e.title(),
                    "eva_url", "http://api.store.example/api/advertisement/evaluate_page/?id=" + e.id()));
            default -> {
                rows.add(cat.eventItem(e, 1021));
                for (String part : e.parts()) {
                    Event p = cat.event(part);
                    if (p != null) {
                        rows.add(cat.eventItem(p, 1021));
                    }
                }
            }
        }
        App a = cat.app(e.app());
        if (a != null) {
            rows.add(cat.appItem(a, 2005, "EVENT_" + e.id()));
        }
        return list(r, rows, 20, Json.obj("id", e.id(), "title", e.title()));
    }

    /** The review page an evaluate row's EvaluateWebView loads. */
    private Resp evaluatePage(Req r) {
        Event e = cat.event(r.param("id", ""));
        if (e == null) {
            return notFound("event");
        }
        App a = cat.app(e.app());
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(e.title()) + "</title></head><body>"
                + "<h1>" + esc(e.title()) + "</h1><p>" + esc(e.description()) + "</p>"
                + (a == null ? "" : "<h2>" + esc(a.title()) + "</h2><p>" + a.description() + "</p>"
                + "<p>Rating " + a.rating() + " &middot; " + esc(a.size()) + "</p>")
                + "<p><small>Served by the stand-in server.</small></p></body></html>";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ================================================================ files

    /**
     * Generated files. /icon/{id}.png 96x96; /image/{kind}/{id}.png (banner, topic, event, shot,
     * wall, wallthumb, cat, ringtone); /wallpapers/{id}.png 720x1280; /ringtones/{id}.wav;
     * /files/{appid}_{vc}.apk (or any other name: a package named after it);
     * /client/*.apk and /sdk_live_apk/*.apk; /videos/{id}.mp4 (placeholder).
     */
    private Resp file(String p) {
        String name = p.substring(p.lastIndexOf('/') + 1);
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (p.startsWith("/files/") && name.endsWith(".xapk")) {
            return xapk(p, stem); // downloads helper's part, at the end of this file
        }
        if (p.startsWith("/icon/")) {
            return Resp.bytes("image/png", cached(p, () -> Media.png(stem, 96, 96)));
        }
        if (p.startsWith("/image/")) {
            String[] seg = p.split("/");
            String kind = seg.length > 3 ? seg[2] : "image";
            int[] wh = switch (kind) {
                case "banner" -> new int[]{720, 300};
                case "topic" -> new int[]{720, 320};
                case "event" -> new int[]{720, 405};
                case "shot" -> new int[]{270, 480};
                case "wall" -> new int[]{360, 640};
                case "wallthumb" -> new int[]{240, 320};
                case "cat", "ringtone" -> new int[]{160, 160};
                default -> new int[]{320, 240};
            };
            return Resp.bytes("image/png", cached(p, () -> Media.png(kind + "/" + stem, wh[0], wh[1])));
        }
        if (p.startsWith("/wallpapers/")) {
            if (cat.wallpaper(stem) == null) {
                return notFound("wallpaper " + stem);
            }
            return Resp.bytes("image/png", cached(p, () -> Media.png("wall/" + stem, 720, 1280)));
        }
        if (p.startsWith("/ringtones/")) {
            if (cat.ringtone(stem) == null) {
                return notFound("ringtone " + stem);
            }
            return Resp.bytes("audio/wav", cached(p, () -> Media.wav(stem)));
        }
        if (p.startsWith("/videos/")) {
            if (cat.event(stem) == null) {
                return notFound("video " + stem);
            }
            return Resp.bytes("video/mp4", Media.mp4Placeholder());
        }
        if (p.startsWith("/client/")) {
            String vc = Json.str(cat.client, "version_code", "1");
            return Resp.bytes("application/vnd.android.package-archive",
                    cached(p, () -> Media.apk("com.vshare.market", Long.parseLong(vc), Json.str(cat.client, "version_name", "1.0"))));
        }
        if (p.startsWith("/sdk_live_apk/")) {
            return Resp.bytes("application/vnd.android.package-archive", cached(p, () -> Media.apk("com.taldelor.vshow", 1, "1.0")));
        }
        // /files/{appid}_{vc}.apk: the catalog app at that version; other names (the .vpk the
        // clean-up dialog offers) get a package named after the file.
        int us = stem.lastIndexOf('_');
        App a = us > 0 ? cat.app(stem.substring(0, us)) : cat.app(stem);
        if (a != null) {
            return Resp.bytes("application/vnd.android.package-archive",
                    cached(p, () -> Media.apk(a.appid(), a.versionCode(), a.versionName())));
        }
        return Resp.bytes("application/vnd.android.package-archive", cached(p, () -> Media.apk(stem, 1, "1.0")));
    }

    private byte[] cached(String key, java.util.function.Supplier<byte[]> make) {
        return fileCache.computeIfAbsent(key, k -> make.get());
    }

    private static Resp notFound(String what) {
        return Resp.json(404, Json.obj("status", 404, "msg", "not found: " + what, "time", System.currentTimeMillis()));
    }

    // ================================================================ .xapk bundles (downloads helper)

    /**
     * /files/{appid}_{vc}.xapk: the bundle shape ApkInstaller unzips before installing, a zip of
     * manifest.json (package, version) and {appid}.apk, the same apk /files/{appid}_{vc}.apk
     * serves.
     */
    private Resp xapk(String p, String stem) {
        int us = stem.lastIndexOf('_');
        App a = cat.app(us > 0 ? stem.substring(0, us) : stem);
        if (a == null) {
            return notFound("app " + stem);
        }
        return Resp.bytes("application/octet-stream", cached(p, () -> {
            try {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                    zip.putNextEntry(new java.util.zip.ZipEntry("manifest.json"));
                    zip.write(Json.write(Json.obj("package_name", a.appid(), "version_code", a.versionCode(),
                            "version_name", a.versionName())).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                    zip.putNextEntry(new java.util.zip.ZipEntry(a.appid() + ".apk"));
                    zip.write(Media.apk(a.appid(), a.versionCode(), a.versionName()));
                    zip.closeEntry();
                }
                return bytes.toByteArray();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
