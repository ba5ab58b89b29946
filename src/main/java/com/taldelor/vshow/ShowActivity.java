/*
 * Plays a live stream for a viewer and reacts to the stream, the broadcaster and the network. The
 * "from" extra decides whether playback starts at once or only after the show is refetched; a
 * blurry loading dialog covers the screen until the player reports it started, and a live overlay
 * fragment sits on top. Poor playback stats and player errors trigger a status query whose answer
 * hides or shows a broadcaster-unavailable dialog or switches to LiveStopActivity. A connectivity
 * receiver pauses or resumes playback, and statusRequest, navigatedToStop and the blurry flags are
 * the shared state that keeps these paths from overlapping.
 */
package com.taldelor.vshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.taldelor.live.player.GLPlayerSurfaceView;
import com.taldelor.live.player.LivePlayer;
import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.entity.LiveStatus;
import com.taldelor.vshow.fragment.LiveDialogFragment;
import com.taldelor.vshow.fragment.LiveLoadingDialogFragment;
import com.taldelor.vshow.manager.CdnManager;
import com.taldelor.vshow.view.OptionDialog;
import com.taldelor.vshow.web.BaseParams;
import com.taldelor.vshow.web.ObjectResponseHandler;
import com.taldelor.vshow.web.RequestTask;
import com.taldelor.vshow.web.impl.GetLiveReq;
import com.taldelor.vshow.web.impl.GetLiveStatusReq;

import java.lang.ref.WeakReference;

public class ShowActivity extends CommonActivity implements LivePlayer.PlayerListener, LiveDialogFragment.LiveDialogListener {
    /**
     * Holds the activity weakly, so pending delayed messages do not keep a closed screen alive; a
     * message arriving after it is collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<ShowActivity> activityRef;

        ActivityHandler(ShowActivity activity) {
            super();
            this.activityRef = new WeakReference<ShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShowActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_CHECK_STATUS:
                        activity.checkLiveStatus();
                        break;
                }
            }
        }
    }

    /**
     * Only onStats queues this message, and at most one copy at a time.
     */
    private static final int MSG_CHECK_STATUS = 789;

    private LivePlayer player;

    private LiveShow liveShow;
    private boolean isPrivate;
    private GLPlayerSurfaceView playView;
    private LiveDialogFragment liveFragment;
    private LiveLoadingDialogFragment blurryFragment;
    /**
     * Kept so onDestroy can cancel a refetch still in flight.
     */
    private RequestTask<? extends BaseParams, LiveShow> liveRequest;
    /**
     * Non-null while a status query is in flight; both callbacks clear it, and checkLiveStatus
     * refuses to start another until then.
     */
    private GetLiveStatusReq statusRequest;
    private Handler handler;

    private OptionDialog networkDialog;
    private OptionDialog broadcasterUnavailableDialog;

    /**
     * Set by openLiveStop even when it cannot switch yet, so onResume retries the switch.
     */
    private boolean navigatedToStop;
    /**
     * Remembers across state saving whether the loading dialog was up, because onSaveInstanceState
     * removes it.
     */
    private boolean showBlurry;
    /**
     * Ensures the broadcaster dialog is built once per outage; onStarted and
     * hideBroadcasterUnavailable reset it.
     */
    private boolean broadcasterUnavailableShown;

    /**
     * Closes this screen when the replay screen announces itself, mirroring the
     * "activity.open.show" broadcast sent from onCreate.
     */
    private BroadcastReceiver replayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "activity.open.replay":
                    finish();
                    break;
            }
        }
    };

    /**
     * Each connectivity change either dismisses the network dialog and reconnects, or pauses and
     * shows the dialog.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkConnected()) {
                hideNetworkDisconnected();
            } else {
                showNetworkDisconnected();
            }
        }
    };

    /**
     * CLEAR_TOP removes activities stacked above an existing ShowActivity in the task; "from"
     * selects how onCreate starts playback.
     */
    public static Intent createIntent(Context context, LiveShow liveShow,int from) {
        Intent intent = new Intent(context, ShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("show", liveShow);
        intent.putExtra("from",from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_activity_show);
        handler = new ActivityHandler(this);
        playView = (GLPlayerSurfaceView) findViewById(R.id.play_view);
        playView.setDisplayMode(2);

        liveShow = getIntent().getParcelableExtra("show");
        isPrivate = getIntent().getBooleanExtra("isPrivate",false);


        // A missing extra reads as 0. Values 0 and 4 play the show from the intent at once, 3
        // refetches it first, 1 and 2 throw, and any other value only shows the loading dialog.
        switch (getIntent().getIntExtra("from",0)) {
            case 0:
            case 4:
                startPlayback();
                break;

            case 1:
                throw new IllegalArgumentException();

            case 2:
                throw new IllegalArgumentException();

            case 3:
                loadLiveInfo();
                break;

        }

        // Runs after startPlayback, so on the 0 or 4 path the fragment does not exist yet and gets
        // the show through newInstance instead; on the 3 path the refetched show reaches it later
        // through bindLiveShow.
        showBlurryFragment();


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("activity.open.replay");
        registerReceiver(replayReceiver, intentFilter);

        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityFilter);

        sendBroadcast(new Intent("activity.open.show"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stop switch that was deferred while in the background finishes here instead of
        // resuming playback.
        if (navigatedToStop) {
            openLiveStop();
        } else {
            resumePlayer();
            if (showBlurry) {
                showBlurryFragment();
                showBlurry = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback keeps running while another screen of this app covers it and pauses only when
        // the app leaves the foreground.
        if (!isAppForeground()) {
            pausePlayer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The dialog must be dismissed before super saves state, since a DialogFragment dismissed
        // after state is saved throws IllegalStateException.
        showBlurry = blurryFragment != null && blurryFragment.isAdded();
        dismissBlurryFragment();
        super.onSaveInstanceState(outState);
        outState.putBoolean("showBlurry", showBlurry);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // showBlurryFragment is guarded by a null check, so onResume seeing the same flag does not
        // add a second dialog.
        showBlurry = savedInstanceState.getBoolean("showBlurry");
        if (showBlurry) {
            showBlurryFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        dismissBlurryFragment();
        releasePlayer();
        if (replayReceiver != null) {
            unregisterReceiver(replayReceiver);
            replayReceiver = null;
        }

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        if (liveRequest != null) {
            liveRequest.cancel();
            liveRequest = null;
        }

        if (handler != null) {
            // Drops any queued status check and the delayed dismiss posted by onStarted, so
            // neither runs after teardown.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (statusRequest != null) {
            statusRequest.cancel();
            statusRequest = null;
        }
    }

    private void loadLiveInfo() {
        liveRequest = new GetLiveReq(liveShow.liveId);
        liveRequest.execute(new ObjectResponseHandler<LiveShow>() {
            @Override
            public void onResult(LiveShow result) {
                liveShow = result;
                startPlayback();
            }

            @Override
            public void onFailure(int errcode, String message) {
                // Error code 4006 goes to the stop screen; any other error shows the message and
                // closes.
                if (errcode == 4006) {
                    openLiveStop();
                } else {
                    showToast(message);
                    finish();
                }
            }
        });
    }

    /**
     * Player first, then the overlay, then an immediate status check, so an already ended or
     * paused broadcast is detected without waiting for stats.
     */
    private void startPlayback() {
        initPlayer();
        showLiveFragment();
        checkLiveStatus();

        if (blurryFragment != null) {
            blurryFragment.bindLiveShow(liveShow);
        }
    }

    private void initPlayer() {
        player = new LivePlayer("");

        player.setSurfaceView(playView);
        player.setPlayerListener(ShowActivity.this);
        // The stream URL is not known yet; playFlv sets it once the CDN lookup answers.
        playFlv();
    }

    private void pausePlayer() {
        if (player != null)
            player.stopPlayback();
    }

    private void resumePlayer() {
        // Before the CDN answer has set a URL there is nothing to reconnect to, so this does
        // nothing.
        if (player != null && !TextUtils.isEmpty(player.getUrl())) {
            player.reconnect();
        }
    }

    private void showBlurryFragment() {
        // The null check keeps one dialog instance; dismissBlurryFragment clears the field so a
        // later call builds a fresh one.
        if (blurryFragment == null) {
            blurryFragment = LiveLoadingDialogFragment.newInstance(liveShow);
            blurryFragment.show(getSupportFragmentManager(), "blurry_fragment");
        }
    }

    private void dismissBlurryFragment() {
        if (blurryFragment != null && blurryFragment.isAdded()) {
            blurryFragment.dismiss();
        }
        // Cleared even when the fragment was never added, so a detached instance is dropped.
        blurryFragment = null;
    }

    private void releasePlayer() {
        if (player != null) {
            player.destroy();
            player = null;
        }
    }

    private void showLiveFragment() {
        if (liveFragment == null) {
            liveFragment = LiveDialogFragment.newInstance(liveShow, false,isPrivate);
            // This activity receives the overlay's callbacks, implemented further down.
            liveFragment.setListener(this);
            liveFragment.show(getSupportFragmentManager(), "live_fragment");
        }
    }


    private void openLiveStop() {
        // Set before the check so a call made while destroyed or in the background is completed by
        // onResume.
        navigatedToStop = true;
        if (!isDestroyed() && isAppForeground()) {
            releasePlayer();
            finish();
            Intent intent = new Intent(this, LiveStopActivity.class);
            intent.putExtra("live_show", liveShow);
            intent.putExtra("is_host", false);
            startActivity(intent);
        }
    }

    /**
     * Queries the live status and shows or hides the broadcaster dialog, or opens the stop screen once the live has ended.
     */
    public void checkLiveStatus() {
        // Without a show, or with a query already running, the call is a no-op, so bursts of
        // triggers collapse into one query.
        if (liveShow != null && statusRequest == null) {
            statusRequest = new GetLiveStatusReq(liveShow.liveId);
            statusRequest.execute(new ObjectResponseHandler<LiveStatus>() {
                @Override
                public void onResult(LiveStatus result) {
                    statusRequest = null;
                    // Status 1 hides the broadcaster dialog and resumes, 2 shows it, 3 opens the
                    // stop screen and other values are ignored; answers arriving after destruction
                    // or in the background are dropped, though statusRequest is still cleared.
                    if (!isDestroyed() && CommonActivity.isAppForeground()) {
                        switch (result.liveStatus) {
                            case 1:
                                hideBroadcasterUnavailable();
                                break;
                            case 2:
                                showBroadcasterUnavailable();
                                break;
                            case 3:
                                openLiveStop();
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(int errcode, String message) {
                    //获取直播状态的接口失败的话，这里不处理
                    com.orhanobut.logger.Logger.e("get live status failed.", new Object[0]);
                    // No retry is scheduled here; the next poor stats report or player error
                    // starts a new query.
                    statusRequest = null;
                }
            });
        }
    }

    private void showBroadcasterUnavailable() {
        // Choosing to wait dismisses the loading dialog and leaves the player running; giving up
        // closes the screen.
        if (!broadcasterUnavailableShown) {
            if (broadcasterUnavailableDialog == null || !broadcasterUnavailableDialog.isShowing()) {
                OptionDialog.Builder b = new OptionDialog.Builder(this);
                b.setStyle(OptionDialog.Style.Style1)
                        .setMessage(R.string.ll_broadcaster_unavailable)
                        .setItems(new CharSequence[]{getString(R.string.ll_waiting_for_broadcaster), getString(R.string.ll_give_up_waiting)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        dismissBlurryFragment();
                                        break;
                                    case 1:
                                        finish();
                                        break;
                                }
                            }
                        });
                broadcasterUnavailableDialog = b.create();
                broadcasterUnavailableShown = true;
            }
        }
    }

    private void hideBroadcasterUnavailable() {
        if (broadcasterUnavailableDialog != null && broadcasterUnavailableDialog.isShowing()) {
            broadcasterUnavailableDialog.dismiss();
        }
        // Reconnects to the last URL and clears the flag so a later outage builds the dialog
        // again.
        resumePlayer();
        broadcasterUnavailableShown = false;
    }

    private void showNetworkDisconnected() {
        // Pauses first so the player stops retrying while offline; the dialog is built only if
        // none is showing.
        pausePlayer();
        if (networkDialog == null || !networkDialog.isShowing()) {
            OptionDialog.Builder b = new OptionDialog.Builder(this);
            b.setStyle(OptionDialog.Style.Style2)
                    .setMessage(R.string.ll_network_disconnected)
                    .setItems(new CharSequence[]{getString(R.string.ll_go_to_system_setting), getString(R.string.ll_try_refresh)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    openNetworkSettings();
                                    break;
                                case 1:
                                    // Re-resolves the CDN URL and reconnects rather than reusing
                                    // the old URL.
                                    playFlv();
                                    break;
                            }
                        }
                    });
            networkDialog = b.create();
        }
    }

    private void hideNetworkDisconnected() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        resumePlayer();
    }

    private void openNetworkSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        // NO_HISTORY keeps settings out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
    }

    private void playFlv() {
        // Without a player this does nothing, and the CDN callback checks again because the player
        // may have been released while the lookup ran.
        if (player != null) {
            player.stopPlayback();
            CdnManager.getInstance().getCdnUrl(liveShow.flvUrl, new CdnManager.CdnCallback() {
                @Override
                public void onResult(String url) {
                    if (player != null) {
                        player.setUrl(url);
                        player.reconnect();
                    }
                }
            });
        }
    }

    /**
     * Checks the live status when the network is available, otherwise shows the disconnected dialog.
     */
    private void onNetworkRestored() {
        if (isNetworkConnected()) {
            checkLiveStatus();
        } else {
            showNetworkDisconnected();
        }
    }

    private void dismissDialogs() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        if (broadcasterUnavailableDialog != null && broadcasterUnavailableDialog.isShowing()) {
            broadcasterUnavailableDialog.dismiss();
        }
    }

    // Player listener implementation
    @Override
    public void onReconnecting(LivePlayer player) {

    }

    @Override
    public void onStarted(LivePlayer player) {
        // The loading dialog comes off 100 ms after playback starts; both dialogs are dismissed at
        // once and the outage flag is cleared.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissBlurryFragment();
            }
        }, 100);
        broadcasterUnavailableShown = false;
        dismissDialogs();
    }

    @Override
    public void onError(LivePlayer player, int error) {
        // Every player error goes through the network check: connected leads to a status query,
        // disconnected to the network dialog.
        onNetworkRestored();
    }

    @Override
    public void onStats(LivePlayer player) {
        int audioBuffer = player.getAudioBufferCount();
        int videoBuffer = player.getVideoBufferCount();

        int fps = player.getBitrate();
        //return if all indicators show good performance
        if (audioBuffer > 1 && videoBuffer > 1 && fps > 1) {
            return;
        }

        // The 2000 ms delay plus the hasMessages check limit a run of poor reports to one pending
        // status check.
        if (!handler.hasMessages(MSG_CHECK_STATUS)) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, 2000);
        }
    }

    @Override
    public void onShareClicked() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onTabSelected(int tab) {
        // Selecting tab 3 leaves for the stop screen the same way an ended show does.
        if (tab == 3) {
            openLiveStop();
        }
    }

    @Override
    public void onFollowClicked() {
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onRestore() {
    }

    /** A viewer has no camera: the host-only buttons do nothing here. */
    @Override
    public void switchCamera() {
    }

    @Override
    public boolean isFlashEnabled() {
        return false;
    }

    @Override
    public void toggleFlash() {
    }

    @Override
    public boolean isHost() {
        return false;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();
        // Counts a network that is still connecting as connected; no active network gives false.
        return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
    }
}
