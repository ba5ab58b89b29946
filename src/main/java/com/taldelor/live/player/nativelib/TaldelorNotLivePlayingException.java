package com.taldelor.live.player.nativelib;

/** Thrown by the native resume when the stream is not (or no longer) live. */
public class TaldelorNotLivePlayingException extends Exception {
    public TaldelorNotLivePlayingException() {
        super("stream is not live");
    }

    public TaldelorNotLivePlayingException(String message) {
        super(message);
    }
}
