package com.taldelor.live.core;

import com.taldelor.live.core.session.PlaySession;

/** Where a player's stream comes from, with the session currently open on it (null when none). */
public class MediaSource {
    private PlaySession session;

    public PlaySession getSession() {
        return session;
    }

    public void setSession(PlaySession session) {
        this.session = session;
    }
}
