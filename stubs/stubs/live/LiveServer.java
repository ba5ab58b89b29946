// Stand-in for the live-show server that com.taldelor.vshow talks to: its HTTP web API
// (LiveWebApi, under /web-api/) and its socket.io 2 endpoint (LiveSocketServer), both computing
// their answers from LiveData. The SDK's web API base URL is https://api.service.example/web-api/
// (no port): register(HttpServer) puts the web API on the server that answers that host; start()
// also serves it on its own port for runs that point the SDK's "web_url" preference there.
package stubs.live;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the live stand-in.
 *
 * <pre>
 *   LiveServer.start();                 // socket.io and web API on free ports of 127.0.0.1
 *   LiveServer.socket().pushChat("L100", "2001", "hi");
 *   LiveServer.stop();
 * </pre>
 * Fixed ports: -Dlive.http.port, -Dlive.socket.port.
 */
public final class LiveServer {
    private static LiveData data;
    private static LiveWebApi api;
    private static LiveSocketServer socket;
    private static HttpServer http;
    private static ExecutorService executor;

    private LiveServer() {
    }

    public static synchronized void start() {
        if (socket != null) {
            return;
        }
        int socketPort = Integer.getInteger("live.socket.port", freePort());
        int httpPort = Integer.getInteger("live.http.port", 0);
        data = LiveData.create();
        api = new LiveWebApi(data, "http://127.0.0.1:" + socketPort);
        socket = new LiveSocketServer(data, "127.0.0.1", socketPort);
        socket.start();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 32);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "live-stand-in");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext(LiveWebApi.PREFIX, api);
            s.start();
            http = s;
        } catch (IOException e) {
            socket.stop();
            socket = null;
            throw new IllegalStateException("live stand-in: cannot listen on 127.0.0.1:" + httpPort, e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        if (socket != null) {
            socket.stop();
            socket = null;
        }
    }

    /**
     * Serves the web API on another server too (the one answering https://api.service.example/):
     * starts the live stand-in if needed and adds the /web-api/ context.
     */
    public static void register(HttpServer s) {
        start();
        s.createContext(LiveWebApi.PREFIX, api);
    }

    /** The web API base URL on this stand-in's own port, for the SDK's "web_url" preference. */
    public static synchronized String webUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + LiveWebApi.PREFIX;
    }

    public static synchronized LiveData data() {
        return data;
    }

    public static synchronized LiveWebApi api() {
        return api;
    }

    public static synchronized LiveSocketServer socket() {
        return socket;
    }

    /** A port that was free a moment ago (netty-socketio does not tell the port it bound). */
    private static int freePort() {
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return probe.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("live stand-in: no free port", e);
        }
    }

    /** The socket.io server's URL, as the web API's socket/servers command gives it. */
    public static synchronized String socketUrl() {
        return api.socketUrl();
    }

    /** Starts the stand-in and blocks. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("live stand-in: web API " + webUrl() + ", socket.io " + socketUrl());
        Thread.currentThread().join();
    }
}
