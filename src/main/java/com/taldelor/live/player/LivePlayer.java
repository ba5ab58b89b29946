/*
 * Drives a native TaldelorLivePlayerSDK for one live URL and reports progress to a PlayerListener
 * on the main thread. reconnect sets state to READY and opens the source: the URL is rewritten
 * through DnsResolver and passed to the SDK. The SDK's onError callback then either starts
 * playback (null exception) or posts an error event and schedules a delayed reopen. Reopens and
 * error events travel as MSG_OPEN and MSG_STOP messages through a handler on the main looper.
 * stopPlayback puts state back to PLAYING, which makes scheduleReconnect ignore later requests. A
 * one-second Timer samples bitrate while playing, and video size changes are forwarded to the
 * attached GLPlayerSurfaceView.
 */
package com.taldelor.live.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.taldelor.live.core.MediaSource;
import com.taldelor.live.core.session.PlaySession;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.core.utils.StatsCollector;
import com.taldelor.live.player.nativelib.TaldelorLivePlayerSDK;
import com.taldelor.live.player.nativelib.TaldelorNotLivePlayingException;
import com.taldelor.live.player.nativelib.callback.PlayerException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A live player shows a live stream
 */
public class LivePlayer implements com.taldelor.live.player.nativelib.callback.PlayerListener {
    private static final String TAG = LivePlayer.class.getName();

    private static final int MSG_OPEN = 16;
    private static final int MSG_STOP = 17;
    /**
     * Passed to PlayerListener.onError on both failure paths: onError with an exception, and
     * onExceptionStopped.
     */
    private static final int ERROR_PLAY_STREAM_FAILED = -102;

    private int videoWidth;
    private int videoHeight;
    private Timer statsTimer;
    private int bitrateSum;
    private int reportTicks;

    protected MediaSource source;
    protected PlaySession session;
    protected String url;
    protected String lastUrl;
    protected int state;
    protected boolean playing;
    protected boolean prepared;
    private boolean muted = false;
    protected StatsCollector stats;
    private Handler handler;
    private PlayerListener listener;
    private GLPlayerSurfaceView surfaceView;
    /**
     * Set to null by destroy. Getters and surface calls check for that and return 0 or do nothing.
     */
    private TaldelorLivePlayerSDK sdk = new TaldelorLivePlayerSDK(null);
    private long startTime;

    static final class PlayerState {
        public static final int READY = 1;
        public static final int PLAYING = 2;

        protected PlayerState() {
        }

        private static final int[] STATES = new int[]{
                READY, PLAYING
        };
    }

    /**
     * Player callback
     */
    public interface PlayerListener {
        /**
         * The player is opening the stream again.
         *
         * @param player live player
         */
        void onReconnecting(LivePlayer player);

        /**
         * On error.
         *
         * @param player    live player
         * @param errorCode error
         */
        void onError(LivePlayer player, int errorCode);

        /**
         * On player started
         *
         * @param player live player
         */
        void onStarted(LivePlayer player);

        /**
         * On stats event
         *
         * @param player live player
         */
        void onStats(LivePlayer player);
    }

    /**
     * The first run is immediate, then one per second. A call while the timer already runs does
     * nothing.
     */
    private void startStatsTimer() {
        if (statsTimer == null) {
            statsTimer = new Timer();
            statsTimer.schedule(new StatsTask(), 0, 1000);
        }
    }

    private void stopStatsTimer() {
        if (statsTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // start builds a new one.
            statsTimer.cancel();
            statsTimer.purge();
            statsTimer = null;
        }
    }

    final class StatsTask extends TimerTask {
        @Override
        public final void run() {
            // Runs on the Timer's own thread. The listener call is posted to the main-looper
            // handler instead of being made here.
            if (playing) {
                // One sample is added per tick. After 60 samples, the next run reports their
                // average over a 60000 ms window, then resets, and its own sample opens the next
                // window.
                if (reportTicks == 60) {
                    int bitrate = bitrateSum / reportTicks;
                    int delay = getStreamDelayTime();
                    int count = getVideoBufferCount();
                    stats.report(bitrate, delay, count, 1000 * reportTicks);
                    reportTicks = 0;
                    bitrateSum = 0;
                }
                ++reportTicks;
                bitrateSum += getBitrate();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getOuter().getPlayerListener() != null) {
                            getOuter().getPlayerListener().onStats(getOuter());
                        }
                    }
                });
            }
        }

        final LivePlayer getOuter() {
            return LivePlayer.this;
        }
    }

    final class PlayerHandler extends Handler {
        private LivePlayer player;

        public PlayerHandler(Looper looper) {
            super(looper);
            player = LivePlayer.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Queued only by scheduleReconnect; reopen notifies onReconnecting before opening
                // again.
                case MSG_OPEN:
                    player.reopen();
                    break;
                // arg1 carries the error code set in postEvent.
                case MSG_STOP:
                    if (player.getPlayerListener() != null) {
                        player.getPlayerListener().onError(player, msg.arg1);
                    }
                    break;
            }
        }
    }

    public LivePlayer(String playUrl) {
        bitrateSum = 0;
        reportTicks = 0;
        // Bound to the main looper, so listener callbacks land on the main thread whichever thread
        // the SDK or timer uses.
        handler = new PlayerHandler(Looper.getMainLooper());
        // PLAYING is the stopped state in this class: reconnect proceeds from it and
        // scheduleReconnect ignores it.
        state = PlayerState.PLAYING;
        stats = new StatsCollector();
        url = playUrl;
        playing = false;
        prepared = false;
        sdk.TaldelorLiveInit();
    }

    public void setUrl(String playUrl) {
        url = playUrl;
        // Warms the DnsResolver cache so a later openSource can get a rewritten URL instead of a
        // miss.
        DnsResolver.getInstance().prefetch(playUrl);
    }

    public String getUrl() {
        return url;
    }

    /**
     * The old view is detached first, which stops rendering on it. The new view gets the last
     * known video size, which may be 0x0 until the SDK reports one.
     */
    public void setSurfaceView(GLPlayerSurfaceView surfaceView) {
        if (this.surfaceView != null) {
            this.surfaceView.setLivePlayer(null);
        }
        this.surfaceView = surfaceView;
        if (this.surfaceView != null) {
            this.surfaceView.setLivePlayer(this);
            this.surfaceView.setVideoSize(videoWidth, videoHeight);
        }
    }

    /**
     * The flag is kept so startPlayback can apply it again after sdk.play().
     */
    public void setMuted(boolean mute) {
        muted = mute;
        if (sdk != null) {
            if (mute) {
                sdk.mute();
            } else {
                sdk.unmute();
            }
        }
    }

    /**
     * Returns false when state is already READY; otherwise it opens the source again through
     * suspend.
     */
    public boolean reconnect() {
        if (state == PlayerState.READY) {
            return false;
        }
        suspend();
        return true;
    }

    protected void suspend() {
        if (source != null && source.getSession() != null) {
            lastUrl = source.getSession().getUrl();
        }
        state = PlayerState.READY;
        openSource();
        onPlayerReady();
    }

    /**
     * Setting state to PLAYING blocks future scheduleReconnect calls, and cancelReconnect drops a
     * reopen already queued.
     */
    public void stopPlayback() {
        playing = false;
        state = PlayerState.PLAYING;
        closeSource();
        cancelReconnect();
        releaseSession();
    }

    /**
     * stopPlayback runs while sdk is still non-null, because closeSource calls it without a check.
     */
    public void destroy() {
        stopPlayback();
        setPlayerListener(null);
        if (sdk != null) {
            sdk.destroy();
            sdk = null;
        }
        surfaceView = null;
        handler = null;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public int getBitrate() {
        if (sdk == null) {
            return 0;
        }
        // Divides by 1000, e.g. 2500000 from the SDK becomes 2500.
        return (int) (sdk.GetStreamBitrate() / 1000L);
    }

    public int getVideoBufferCount() {
        if (sdk == null) {
            return 0;
        }
        return (int) sdk.GetVideoBufferCount();
    }

    public int getAudioBufferCount() {
        if (sdk == null) {
            return 0;
        }
        return (int) sdk.GetAudioBufferCount();
    }

    public int getStreamDelayTime() {
        if (sdk == null) {
            return 0;
        }
        return (int) sdk.GetStreamDelayTime();
    }

    protected PlayerListener getPlayerListener() {
        return listener;
    }

    protected void openSource() {
        // With an empty URL the SDK is never touched, so no callback arrives and state stays
        // READY.
        if (TextUtils.isEmpty(url)) {
            LogUtil.error(TAG, "playUrl is empty!");
        } else {
            stats.open(0, url);

            LogUtil.info(TAG, "opening " + url);
            startTime = 0;
            // Stops any current stream before the new data source is set.
            sdk.stop();

            // On a cache miss this returns url unchanged and queues a prefetch for a later open.
            String resolveUrl = DnsResolver.getInstance().resolve(url);

            // The listener is set before setDataSource so the resulting callbacks reach this
            // object.
            sdk.setListener(this);
            sdk.setDataSource(resolveUrl);
        }
    }

    protected void closeSource() {
        playing = false;
        sdk.stop();
        DnsResolver.getInstance().prefetch(url);
        stopStatsTimer();

        stats.close(0, url);
    }

    protected void reopen() {
        if (getPlayerListener() != null) {
            getPlayerListener().onReconnecting(this);
        }
        openSource();
    }

    protected void scheduleReconnect(boolean immediate) {
        // At most one reopen is pending at a time.
        if (handler.hasMessages(MSG_OPEN)) {
            return;
        }
        // Only READY reschedules, and not while playing is true.
        if (state != PlayerState.PLAYING) {
            if (playing) {
                return;
            }
            state = PlayerState.READY;
            Message msg = new Message();
            msg.what = MSG_OPEN;
            // 5000 ms after onError, 0 ms after onExceptionStopped.
            handler.sendMessageDelayed(msg, immediate ? 0 : 5000);
        }
    }

    protected void cancelReconnect() {
        handler.removeMessages(MSG_OPEN);
    }

    protected void postEvent(int reason) {
        Message msg = Message.obtain();
        msg.what = MSG_STOP;
        msg.arg1 = reason;
        handler.sendMessage(msg);
    }

    protected void startPlayback() {
        cancelReconnect();
        // A success callback arriving when state is not READY, for example after stopPlayback,
        // triggers a full stop instead of play.
        if (state == PlayerState.READY) {
            playing = true;
            sdk.play();
            setMuted(muted);
            startStatsTimer();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getPlayerListener() != null) {
                        getPlayerListener().onStarted(LivePlayer.this);
                    }
                }
            });
        } else {
            playing = false;
            stopPlayback();
        }
    }

    protected void onPlayerReady() {
        if (prepared) {
        }
    }

    protected void releaseSession() {
        if (session != null) {
            session.close();
            session = null;
        }
        prepared = false;
    }

    protected void attachSurface(Surface surface) {
        if (sdk != null) {
            sdk.attachTaldelorLiveSurface(surface);
        }
    }

    protected void stopRender() {
        if (sdk != null) {
            sdk.stopTaldelorLiveRenderFrame();
        }
    }

    @Override
    public void onError(PlayerException e) {
        // stats.failed is called on every callback; the flag is true when e is null, which this
        // class treats as success.
        startTime = stats.failed(0, url, e == null);

        if (e != null) {
            postEvent(ERROR_PLAY_STREAM_FAILED);
            scheduleReconnect(false);
        } else {
            startPlayback();
        }
    }

    @Override
    public void onPlayError(TaldelorNotLivePlayingException e) {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onExceptionStopped() {
        // closeSource clears playing, so the following scheduleReconnect is not blocked by it.
        closeSource();

        postEvent(ERROR_PLAY_STREAM_FAILED);
        scheduleReconnect(true);

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Stored even without a view so setSurfaceView can pass the size later.
        videoWidth = width;
        videoHeight = height;
        if (surfaceView != null) {
            surfaceView.setVideoSize(videoWidth, videoHeight);
        }
    }
}
