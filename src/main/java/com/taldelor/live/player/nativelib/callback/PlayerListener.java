/*
 * Callbacks the player SDK posts on the main thread; onPlayError and onError receive null when the
 * operation succeeded.
 */
package com.taldelor.live.player.nativelib.callback;

import com.taldelor.live.player.nativelib.TaldelorNotLivePlayingException;

public interface PlayerListener {
	public void onVideoSizeChanged(int width, int height);
	public void onPlayError(TaldelorNotLivePlayingException exception);
	public void onError(PlayerException exception);
	public void onStopped();
	public void onExceptionStopped();
}
