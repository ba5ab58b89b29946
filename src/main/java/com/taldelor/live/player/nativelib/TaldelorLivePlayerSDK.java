/*
 * Wraps a native live-stream player library behind a Java API. The constructor creates a
 * main-thread handler and a worker thread, and Init loads the library and initializes the native
 * player. setDataSource, play and stop post their native calls to the worker thread, then post the
 * result to the listener on the main thread. Native code calls back the private methods to report
 * the video size or an exception stop, and to get a Bitmap or an AudioTrack. destroy clears the
 * listener, queues stop and release on the worker, and quits its looper.
 */
package com.taldelor.live.player.nativelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.taldelor.live.core.utils.Logger;
import com.taldelor.live.player.nativelib.callback.PlayerException;
import com.taldelor.live.player.nativelib.callback.PlayerListener;

import java.util.Map;

public class TaldelorLivePlayerSDK {
	private static final String TAG = "TaldelorLivePlayerSDK";
	private final Context activity;
	private PlayerListener mTaldelorLiveListener = null;
	private RenderedFrame mRenderedFrame = new RenderedFrame();

	public static final int NO_STREAM = -2;
	public static final int UNKNOWN_STREAM = -1;
	public static final int NO_VIDEO = 0;
	
	public static final int MUTE_ENABLE = 1;
	public static final int MUTE_DISABLE = 0;
	
	private String JniPath;
	private Handler mHandler;
	private Handler mPlayerHandler;
	private long mVideoDurationUs;
	private long mCurrentTimeUs;
	private long mNativePlayer;
	private int mVideoFlag;
	private boolean mInitFlag = false;

	public TaldelorLivePlayerSDK(Context context) {
		activity = context;
		mVideoFlag = 1;
		mInitFlag = false;

		// mHandler delivers listener callbacks on the main thread, while mPlayerHandler runs
		// native player calls one at a time on its own thread, in the order they were posted.
		mHandler = new Handler(Looper.getMainLooper());
		HandlerThread hthread = new HandlerThread("com.taldelor.live.player");
		hthread.start();
		mPlayerHandler = new Handler(hthread.getLooper());
	}
	
	/**
	 * Must be called before mute or unmute, which return -1 until mInitFlag is set; if Init
	 * throws, the flag stays false.
	 */
	public void TaldelorLiveInit(){
		Init();
		mInitFlag = true;
	}
	
	/**
	 * videoFlag is passed straight to native init; the constructor default is 1.
	 */
	public void TaldelorLiveInit(int videoFlag){
		mVideoFlag = videoFlag;
		Init();
		mInitFlag = true;
	}

	public int mute(){
		if(!mInitFlag){
			return -1;
		}
		
		return muteTaldelorLiveNative(MUTE_ENABLE);
	}
	
	public int unmute(){
		if(!mInitFlag){
			return -1;
		}
		
		return muteTaldelorLiveNative(MUTE_DISABLE);
	}
	
	private void Init() {
		// The library must be loaded before any native method is called; a nonzero init result is
		// turned into a RuntimeException carrying that code.
		System.loadLibrary("TaldelorLivePlayer");
		int res = initTaldelorLiveNative(mVideoFlag);
		if (res != 0) {
			throw new RuntimeException(String.format(
					"Could not initialize player: %d", res));
		}
	}
	
	public long GetStreamDelayTime(){
		return getStreamDelayTimeInfoNative();
	}

	public long GetStreamLoadingTime(){
		return getStreamLoadingTimeInfoNative();
	}
	
	public long GetVideoBufferCount(){
		return getVideoBufferCountNative();
	}
	
	public long GetAudioBufferCount(){
		return getAudioBufferCountNative();
	}
	
	public long GetStreamBitrate(){
		return getStreamBitrateNative();
	}

	/**
	 * Asynchronous: the native stop runs later on the worker thread, and onStopped fires only if a
	 * listener is set at that time.
	 */
	public void stop() {
		Logger.log(TAG, "stopping sdk");
		mPlayerHandler.post(new Runnable() {
			@Override
			public void run() {
				Logger.log(TAG, "stopTaldelorLiveNative");
				stopTaldelorLiveNative();
				Logger.log(TAG, "stopTaldelorLiveNative done");

				if (mTaldelorLiveListener != null) {
					// Copying the listener into a final local keeps the main-thread task working
					// even if cleanListener nulls the field before it runs.
					final PlayerListener listener = mTaldelorLiveListener;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStopped();
						}
					});
				}
			}
		});
	}

	// Called from native code
	private void TaldelorLiveExceptionStop() {
		if (mTaldelorLiveListener != null) {
			final PlayerListener listener = mTaldelorLiveListener;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onExceptionStopped();
				}
			});
		}
	}

	// Called from native code
	private void TaldelorLiveFindVideoSize(final int width, final int height) {
		if (mTaldelorLiveListener != null) {
			final PlayerListener listener = mTaldelorLiveListener;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onVideoSizeChanged(width,height);
				}
			});
		}
	}
	

	public void play() {
		mPlayerHandler.post(new Runnable() {
			@Override
			public void run() {
				// Stays null when resume succeeds; onPlayError is called either way, so a null
				// argument means playback resumed.
				TaldelorNotLivePlayingException taldelorException = null;

				try {
					resumeTaldelorLiveNative();
				} catch (TaldelorNotLivePlayingException e) {
					taldelorException = e;
				}

				if (mTaldelorLiveListener != null) {
					final PlayerListener listener = mTaldelorLiveListener;
					final TaldelorNotLivePlayingException playError = taldelorException;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onPlayError(playError);
						}
					});
				}
			}
		});
	}

	// Called from native code
	private Bitmap prepareFrame(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	// Called from native code; retries with fewer channels if the configuration is rejected
	private AudioTrack prepareAudioTrack(int sampleRate, int numChannels) {
		// Steps the channel count down until AudioTrack accepts it, then rethrows for mono. For
		// example, 6 channels try stereo, then 2 (stereo again), then 1 (mono), then throw.
		while (true) {
			int channelConfig;
			if (numChannels == 1) {
				channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			} else if (numChannels == 2) {
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			} else {
				// Any count other than 1 or 2 is requested as stereo.
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			}
			try {
				int bufSize = AudioTrack.getMinBufferSize(sampleRate,
						channelConfig, AudioFormat.ENCODING_PCM_16BIT);
				// The buffer is twice the minimum size reported for this rate and channel layout.
				return new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
						channelConfig, AudioFormat.ENCODING_PCM_16BIT,
						bufSize << 1, AudioTrack.MODE_STREAM);
			} catch (IllegalArgumentException ex) {
				if (numChannels > 2) {
					numChannels = 2;
				} else if (numChannels > 1) {
					numChannels = 1;
				} else {
					throw ex;
				}
			}
		}
	}

	static final class RenderedFrame {
	}


	public void setDataSource(String path) {
		// Uses no headers and -1 for both reserve values.
		setDataSource(path, null, -1, -1);
	}

	public void setDataSource(final String path,final Map<String, String> headers, final int reserve1, final int reserve2) {
		mPlayerHandler.post(new Runnable() {
			@Override
			public void run() {
				Logger.log("TaldelorLivePlayer", "setDataSource " + path);
				int ret = setTaldelorLiveDataNative(path, headers, reserve1, reserve2);

				// Only a negative native result becomes an error; otherwise e is null, and onError
				// is still called with that null.
				final PlayerException e = (ret < 0 ? new PlayerException(ret): null);
				Logger.log("TaldelorLivePlayer", "setDataSource end");

				if (mTaldelorLiveListener != null) {
					final PlayerListener listener = mTaldelorLiveListener;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(e);
						}
					});
				}
			}
		});
	}

	public PlayerListener getTaldelorLiveListener() {
		return mTaldelorLiveListener;
	}

	public void setListener(PlayerListener listener) {
		mTaldelorLiveListener = listener;
	}

	public void cleanListener() {
		mTaldelorLiveListener = null;
	}

	public void destroy() {
		Logger.log(TAG, "destroying sdk");
		// Clearing the listener first means tasks still queued on the worker find it null and post
		// no callbacks.
		cleanListener();
		// The handler is captured in a local because the field is nulled right after posting; the
		// worker task stops and releases the native player, then quits its own looper as its last
		// step.
		final Handler handler = mPlayerHandler;
		if (mPlayerHandler != null) {
			mPlayerHandler.post(new Runnable() {
				@Override
				public void run() {
					Logger.log(TAG, "releaseTaldelorLiveNative");
					stopTaldelorLiveNative();
					releaseTaldelorLiveNative();

					mRenderedFrame = null;

					Logger.log(TAG, "quit thread");
					handler.getLooper().quit();
				}
			});

			mPlayerHandler = null;
		}

		if (mHandler != null) {
			// Drops any listener callbacks still pending on the main thread.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}


	public native void attachTaldelorLiveSurface(Surface surface);


	private native int initTaldelorLiveNative(int videoFlag);

	private native int setTaldelorLiveDataNative(String path, Map<String, String> headers, int reserve1, int reserve2);

	private native void pauseTaldelorLiveNative();

	private native void resumeTaldelorLiveNative() throws TaldelorNotLivePlayingException;

	private native void stopTaldelorLiveNative();

	private native void releaseTaldelorLiveNative();

	private native int muteTaldelorLiveNative(int mute);
	
	public native void stopTaldelorLiveRenderFrame();
	
	private native long getStreamBitrateNative();
	
	private native long getAudioBufferCountNative();
	
	private native long getVideoBufferCountNative();
	
	private native long getStreamDelayTimeInfoNative();
	
	private native long getStreamLoadingTimeInfoNative();
}
