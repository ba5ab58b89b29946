/*
 * Wraps one reusable MediaPlayer that streams a URL. prepare resets it, loads the URL and prepares
 * it asynchronously, and the prepared callback then starts playback unless a release was requested
 * meanwhile. Each state change goes to a PlaybackListener with the current URL. release frees the
 * player and drops the listener, so no further events are reported.
 */
package core.feature.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {	
	/**
	 * Shared by all instances; a MediaPlayer is added here by prepare and removed when release is
	 * called.
	 */
	private static List<MediaPlayer> activePlayers = new ArrayList<MediaPlayer>();
	
	private MediaPlayer player = null;
	private String currentUrl = null;
	private PlaybackListener listener = null;
	/**
	 * When true, the pending asynchronous preparation ends in release instead of start, which lets
	 * a caller abandon a player while it is still preparing.
	 */
	private boolean releaseWhenPrepared = false;
	private boolean playing = false;
	private boolean preparing = false;
	
	public void prepare(String url) {
		playing = false;
		currentUrl = url;
	
		if (player == null) {
			player = new MediaPlayer();
		}
		if (!activePlayers.contains(player)) {
			activePlayers.add(player);
		}
		
		// Reset returns a reused player to the idle state so setDataSource can be called again.
		player.reset();
		
		try {
			player.setDataSource(url);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.prepareAsync();
			// This fires as soon as preparation is queued, not when it completes, so listeners can
			// show a loading state; the real completion arrives later in onPrepared below.
			if (listener != null) {
				listener.onPrepared(currentUrl);
			}
			preparing = true;
		} catch (Exception e) {
			if (listener != null) {
				listener.onLoadFailed(url);
			}
			preparing = false;
			release();
		}
		
	}
	
	public void pause() {
		if (player != null) {
			// Pause
			player.pause();
			playing = false;

			if (listener != null) {
				listener.onPaused(currentUrl);
			}
		}
		
	}
	
	public void start() {
		if (player != null) {
			player.start();
			playing = true;
			if (listener != null) {
				listener.onStarted(currentUrl);
			}			
		}
	}
	
	public void release() {
		if (player != null) {
			activePlayers.remove(player);
		}

		if (player != null) {
			player.release();
			player = null;
		}
		
		releaseWhenPrepared = false;
		playing = false;
		listener = null;
		currentUrl = null;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (releaseWhenPrepared) {
			// Release now.
			release();
		} else {
			// Play
			preparing = false;
			start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		if (listener != null) {
			listener.onCompleted(currentUrl);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playing = false;
		if (listener != null) {
			listener.onPlayError(currentUrl);
		}
		return false;
	}
	
	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}
	
	public void setReleaseWhenPrepared(boolean value) {
		releaseWhenPrepared = value;
	}
	
	public boolean isPreparing() {
		return preparing;
	}
	
	// State values: 0 stopped, 1 preparing, 2 playing, 3 paused.
	public interface PlaybackSource {
		String getUrl();
		String getId();
		String getName();
		int getState();
		void setState(int state);
	}
}
