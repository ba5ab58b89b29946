/*
 * Keeps a per-host cache of UrlUtils.UrlInfo results and uses it to rewrite play URLs for
 * recognised CDN host patterns. prefetch runs the lookup on one background HandlerThread and
 * stores the result under the normalized host. resolve reads the cache on the caller's thread. On
 * a miss or an expired entry it returns the URL unchanged and queues a prefetch. On a hit it hands
 * the URL to the DnsProvider whose regex matches the cached url, which builds the rewritten
 * address. The map is shared by the worker thread and callers, so every access to it synchronizes
 * on the map itself.
 */
package com.taldelor.live.player;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.taldelor.live.core.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolve domain name by DNS
 */
public class DnsResolver {
    /**
     * Created lazily by the first getInstance call; LivePlayer always goes through getInstance.
     */
    private static DnsResolver instance;
    /**
     * Order matters: pickProvider takes the first constant whose pattern matches.
     */
    private static DnsProvider[] providers = DnsProvider.values();
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Keys are whatever UrlUtils.normalize returns, so prefetch and resolve must both normalize
     * the same way for lookups to hit.
     */
    private final Map<String, CacheEntry> cache;

    public static DnsResolver getInstance() {
        if (instance == null) {
            instance = new DnsResolver();
        }
        return instance;
    }

    /**
     * Each instance starts its own worker thread, which is stopped only in finalize.
     */
    public DnsResolver() {
        workerThread = new HandlerThread("com.taldelor.live.player.dns");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        cache = new HashMap<String, CacheEntry>();
    }

    public void prefetch(final String url) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                String host = UrlUtils.normalize(url);
                UrlUtils.UrlInfo info = UrlUtils.parseInfo(host);
                // A null parse result caches nothing, so each later resolve returns the original
                // URL and queues another prefetch.
                if (info != null) {
                    synchronized (cache) {
                        // put replaces any earlier entry for the host, so the entry's age restarts
                        // from now.
                        cache.put(host, new CacheEntry(60, info));
                    }
                }
            }
        });
    }

    /**
     * Returns null for a null or empty URL.
     */
    public String resolve(String oldUrl) {
        String result = null;
        if (!TextUtils.isEmpty(oldUrl)) {
            String host = UrlUtils.normalize(oldUrl);
            CacheEntry entry;
            synchronized (cache) {
                entry = cache.get(host);
            }
            // Expiry uses <=, so an entry stored at t=0 counts as expired from exactly t=60000 ms.
            if (entry == null || entry.isExpired()) {
                prefetch(oldUrl);
                result = oldUrl;
            } else {
                // The provider is chosen from the cached entry's url, not from oldUrl.
                result = pickProvider(entry.address.url).buildUrl(oldUrl, entry.address.address);
            }
        }
        return result;
    }

    /**
     * String.matches must match the whole string. GoSun and UnKnown have null patterns and are
     * skipped. With no match the result is UnKnown, whose buildUrl returns the URL unchanged.
     */
    private DnsProvider pickProvider(String url) {
        DnsProvider provider = DnsProvider.UnKnown;
        if (!TextUtils.isEmpty(url)) {
            for (DnsProvider p : providers) {
                String pattern = p.getPattern();
                if (!TextUtils.isEmpty(pattern) && url.matches(pattern)) {
                    provider = p;
                    break;
                }
            }
        }
        return provider;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        workerHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
    }

    /**
     * Each constant pairs a host regex with a URL rewrite. Constants without an override keep the
     * default, which returns oldUrl.
     */
    enum DnsProvider {
        ChinaCenter(".*(ourdvs.net|ourdvs.com)$") {
            @Override
            public String buildUrl(String oldUrl, String newHost) {
                Uri uri = Uri.parse(oldUrl);
                return String.format("%s://%s%s?wsHost=%s&wsiphost=ipdbm",
                        uri.getScheme(),
                        newHost,
                        uri.getPath(),
                        uri.getHost());
            }
        },
        GoSun(null),
        Dnion(".*(tlgslb.com|fastcdn.com$)") {
            @Override
            public String buildUrl(String oldUrl, String newHost) {
                Uri uri = Uri.parse(oldUrl);
                return String.format("%s://%s/%s%s",
                        uri.getScheme(),
                        newHost,
                        uri.getHost(),
                        uri.getPath());
            }
        },
        UnKnown(null);

        private String pattern;

        DnsProvider(String pattern) {
            this.pattern = pattern;
        }

        public final String getPattern() {
            return pattern;
        }

        public String buildUrl(String oldUrl, String newHost) {
            return oldUrl;
        }
    }

    class CacheEntry {
        UrlUtils.UrlInfo address;
        private int ttlSeconds = 60;
        private long timestamp;

        public CacheEntry(int ttlSeconds, UrlUtils.UrlInfo address) {
            this.address = address;
            this.timestamp = System.currentTimeMillis();
        }

        public final boolean isExpired() {
            return timestamp + ttlSeconds * 1000 <= System.currentTimeMillis();
        }
    }
}
