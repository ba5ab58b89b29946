/*
 * Receives AudioPlayer's state changes, each tagged with the URL that was loading or playing.
 */
package core.feature.audio;

public interface PlaybackListener {
    public void onLoadFailed(String url);
    public void onPrepared(String url);
    public void onStarted(String url);
    public void onPaused(String url);
    public void onCompleted(String url);
    public void onPlayError(String url);
}
