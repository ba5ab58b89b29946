// Stand-in for the app's remote servers (store API and side hosts), serving on this machine.
// The app's host names (stubs/hosts, read by the JVM through -Djdk.net.hosts.file=stubs/hosts)
// all point at 127.0.0.1, where this one server answers them: port 80 unless -Dstubs.port=N.
// Answers are computed by Api from stubs/catalog.json and the request; what the app sends
// (stats, reports, feedback, upgrade checks...) is recorded for tests to read.
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the stand-in server.
 *
 * <pre>
 *   StubServer.start();                       // idempotent; 127.0.0.1:80 or -Dstubs.port
 *   ... run the app ...
 *   List&lt;StubServer.Recorded&gt; sent = StubServer.posted("/data/");
 *   StubServer.stop();
 * </pre>
 */
public final class StubServer {

    /** One request as the server received it. {@code fields} holds the decoded body parameters. */
    public record Recorded(long time, String method, String host, String path, String query,
                           String contentType, String body, Map<String, String> fields) {

        /** A body field, else a query parameter (first occurrence), else null. */
        public String param(String name) {
            String v = fields.get(name);
            if (v != null) {
                return v;
            }
            List<String> q = parseQuery(query).get(name);
            return q == null || q.isEmpty() ? null : q.get(0);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null || query.isEmpty() ? "" : "?" + query)
                    + (fields.isEmpty() ? "" : " " + fields.keySet());
        }
    }

    private static final List<Recorded> REQUESTS = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static HttpServer tlsServer;
    private static ExecutorService executor;
    private static Api api;

    private StubServer() {
    }

    /** Starts the server once; later calls do nothing while it runs. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("stubs.port", 80);
        // Robolectric loads this class once per sandbox; a server another sandbox of this JVM
        // started holds the ports, so it hands them over.
        for (String key : new String[] {"stubs.server.http", "stubs.server.https"}) {
            Object other = System.getProperties().remove(key);
            if (other instanceof HttpServer) ((HttpServer) other).stop(0);
        }
        try {
            api = new Api(Catalog.load());
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address()), port), 64);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubs-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", StubServer::handle);
            stubs.ads.AdServer.register(s);
            s.start();
            server = s;
            System.getProperties().put("stubs.server.http", s);
            String keystore = System.getProperty("stubs.keystore");
            if (keystore != null) {
                tlsServer = startTls(keystore, Integer.getInteger("stubs.tlsport", 443));
                System.getProperties().put("stubs.server.https", tlsServer);
            }
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("stand-in server: cannot listen on " + address() + ":" + port
                    + " (port 80 needs root; or set -Dstubs.port)", e);
        }
    }

    /**
     * The https:// URLs the app names: the same handler behind TLS, with the key pair that the
     * build makes with keytool (stubs.keystore; the test JVM trusts it as its trust store).
     */
    private static HttpServer startTls(String keystore, int port) throws IOException, java.security.GeneralSecurityException {
        char[] password = System.getProperty("stubs.keystore.password", "changeit").toCharArray();
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(keystore)) {
            ks.load(in, password);
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, password);
        javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        com.sun.net.httpserver.HttpsServer s = com.sun.net.httpserver.HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName(address()), port), 64);
        s.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
        s.setExecutor(executor);
        s.createContext("/", StubServer::handle);
        stubs.live.LiveServer.register(s);
        s.start();
        return s;
    }

    /**
     * The loopback address the hosts file (jdk.net.hosts.file) gives the app's hosts: each build
     * dir has its own (tools/android-prepare.sh), so two builds' servers don't meet on port 80.
     */
    static String address() {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file != null) {
            try {
                for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length >= 2 && !parts[0].startsWith("#")) return parts[0];
                }
            } catch (IOException e) {
                // no hosts file: the default below
            }
        }
        return "127.0.0.1";
    }

    public static synchronized void stop() {
        if (tlsServer != null) {
            tlsServer.stop(0);
            tlsServer = null;
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** The port actually bound (useful with -Dstubs.port=0), or -1 when stopped. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Every request received since start (or the last clearRecorded), oldest first. */
    public static List<Recorded> requests() {
        return Collections.unmodifiableList(new ArrayList<>(REQUESTS));
    }

    /**
     * What the app sent: every POST/PUT (stats, failure reports, upgrade checks, popups, file
     * uploads) plus the feedback GETs, which carry their data in the query.
     */
    public static List<Recorded> posted() {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : REQUESTS) {
            if (!r.method().equals("GET") && !r.method().equals("HEAD") || r.path().startsWith("/api/feedback/add")) {
                out.add(r);
            }
        }
        return out;
    }

    /** posted() narrowed to paths starting with the prefix, e.g. "/data/" for the stats host. */
    public static List<Recorded> posted(String pathPrefix) {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : posted()) {
            if (r.path().startsWith(pathPrefix)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * Waits until at least {@code count} posts under the prefix have arrived (the app sends stats
     * on background threads), or the timeout passes; returns what is there then.
     */
    public static List<Recorded> awaitPosted(String pathPrefix, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<Recorded> got = posted(pathPrefix);
        while (got.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            got = posted(pathPrefix);
        }
        return got;
    }

    public static void clearRecorded() {
        REQUESTS.clear();
    }

    /** Starts the server and blocks; the README's start command runs this. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + port() + " (catalog: stubs/catalog.json)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    /** A request as the router sees it. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final Map<String, List<String>> query;
        final Map<String, String> fields;
        final String body;
        final String range;

        Req(String method, String host, String path, Map<String, List<String>> query, Map<String, String> fields,
            String body, String range) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.fields = fields;
            this.body = body;
            this.range = range;
        }

        /** The first query value (the app's own parameters come before the ones its HTTP client
         *  appends, e.g. appid=&lt;package&gt; before appid=&lt;channel&gt;), else a body field. */
        String param(String name) {
            List<String> q = query.get(name);
            if (q != null && !q.isEmpty()) {
                return q.get(0);
            }
            return fields.get(name);
        }

        String param(String name, String def) {
            String v = param(name);
            return v == null || v.isEmpty() ? def : v;
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** An answer: status, media type, bytes. */
    record Resp(int status, String type, byte[] bytes) {
        static Resp json(Object value) {
            return new Resp(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Resp json(int status, Object value) {
            return new Resp(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Resp bytes(String type, byte[] b) {
            return new Resp(200, type, b);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String host = hostOf(ex.getRequestHeaders());
            String path = ex.getRequestURI().getRawPath();
            path = URLDecoder.decode(path, StandardCharsets.UTF_8);
            String rawQuery = ex.getRequestURI().getRawQuery();
            byte[] bodyBytes = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = parseBody(contentType, bodyBytes);
            String body = new String(bodyBytes, StandardCharsets.UTF_8);
            REQUESTS.add(new Recorded(System.currentTimeMillis(), method, host, path, rawQuery == null ? "" : rawQuery,
                    contentType, body, Collections.unmodifiableMap(fields)));

            Req req = new Req(method, host, path, parseQuery(rawQuery), fields, body,
                    ex.getRequestHeaders().getFirst("Range"));
            Resp resp;
            try {
                resp = api.route(req);
            } catch (RuntimeException e) {
                resp = Resp.json(500, Json.obj("status", 500, "msg", "stand-in error: " + e));
            }
            send(ex, req, resp);
        } finally {
            ex.close();
        }
    }

    private static String hostOf(Headers h) {
        String host = h.getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        return (colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host).toLowerCase(Locale.ROOT);
    }

    /** Sends the answer; file answers honour a "Range: bytes=a-b" header (resumed downloads). */
    private static void send(HttpExchange ex, Req req, Resp resp) throws IOException {
        byte[] b = resp.bytes();
        int status = resp.status();
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", resp.type());
        h.set("Server", "stubs.server");
        boolean isFile = !resp.type().startsWith("application/json") && !resp.type().startsWith("text/");
        if (isFile) {
            h.set("Accept-Ranges", "bytes");
        }
        if (isFile && status == 200 && req.range != null && req.range.startsWith("bytes=")) {
            String[] r = req.range.substring(6).split("-", 2);
            try {
                long start = r[0].isEmpty() ? 0 : Long.parseLong(r[0].trim());
                long end = r.length > 1 && !r[1].trim().isEmpty() ? Long.parseLong(r[1].trim()) : b.length - 1;
                end = Math.min(end, b.length - 1);
                if (start > end) {
                    h.set("Content-Range", "bytes */" + b.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                byte[] part = new byte[(int) (end - start + 1)];
                System.arraycopy(b, (int) start, part, 0, part.length);
                h.set("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
                b = part;
                status = 206;
            } catch (NumberFormatException ignored) {
                // malformed range: send the whole file
            }
        }
        if (req.method.equals("HEAD")) {
            h.set("Content-Length", String.valueOf(b.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
    }

    /** Query parameters in order; a name may repeat (the first one is the app's own). */
    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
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

    /**
     * Body fields: form-encoded pairs, multipart parts (text parts by name; a file part gives
     * name = its text content and name.filename = the file name), or the members of a JSON object.
     */
    private static Map<String, String> parseBody(String contentType, byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        if (body.length == 0) {
            return m;
        }
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        if (ct.startsWith("multipart/")) {
            int bi = ct.indexOf("boundary=");
            if (bi >= 0) {
                String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
                parseMultipart(new String(body, StandardCharsets.ISO_8859_1), boundary, m);
            }
        } else if (ct.startsWith("application/json") || text.trim().startsWith("{")) {
            Object o = Json.tryParse(text);
            if (o instanceof Map<?, ?> map) {
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    Object v = e.getValue();
                    m.put(String.valueOf(e.getKey()), v instanceof String s ? s : Json.write(v));
                }
            }
        } else {
            for (Map.Entry<String, List<String>> e : parseQuery(text).entrySet()) {
                m.put(e.getKey(), e.getValue().get(0));
            }
        }
        return m;
    }

    private static void parseMultipart(String latin1, String boundary, Map<String, String> out) {
        String delim = "--" + boundary;
        for (String part : latin1.split(java.util.regex.Pattern.quote(delim))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            if (name == null) {
                continue;
            }
            String utf8 = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            out.put(name, utf8);
            String filename = headerValue(headers, "filename");
            if (filename != null) {
                out.put(name + ".filename", filename);
            }
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return mt.find() ? mt.group(1) : null;
    }
}
