package com.taldelor.live.core.session;

/** One open stream of a MediaSource. */
public class PlaySession {
    private final String url;
    private boolean closed;

    public PlaySession(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
