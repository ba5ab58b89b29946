package com.taldelor.live.core.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Stream URL helpers of the player's DNS cache. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** A URL and the address its host resolves to. */
    public static class UrlInfo {
        public String url;
        public String address;

        public UrlInfo(String url, String address) {
            this.url = url;
            this.address = address;
        }
    }

    /** The cache key of a URL: trimmed, scheme and host lower-cased, without a trailing slash. */
    public static String normalize(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        Uri uri = Uri.parse(trimmed);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String out = trimmed;
        if (scheme != null && host != null) {
            int hostStart = trimmed.indexOf("://") + 3;
            out = scheme.toLowerCase() + "://" + trimmed.substring(hostStart, hostStart + host.length()).toLowerCase()
                    + trimmed.substring(hostStart + host.length());
        }
        return out.endsWith("/") ? out.substring(0, out.length() - 1) : out;
    }

    /** Resolves the URL's host; null when it has none or it cannot be resolved. */
    public static UrlInfo parseInfo(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            return new UrlInfo(url, InetAddress.getByName(host).getHostAddress());
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
