package core.android.business.view.downloadbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.android.business.DrawableRes;
import core.android.business.IdRes;
import core.android.business.StringRes;
import core.android.business.feature.download.DownloadManager;
import core.android.business.feature.download.listener.DownloadListener;

import hugo.weaving.DebugLog;

/**
 * Full-width download button: a progress bar with a status text laid over it, kept in sync through
 * a DownloadManager listener.
 */
public class ProgressDownloadBtn extends BaseDownloadBtn {
    private final DownloadListener downloadListener;
    protected ProgressBar progressBar;

    protected TextView statusText;
    @DebugLog
    public ProgressDownloadBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.downloadListener = new ProgressDownloadListener(this);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // The XML attrs are passed to the ProgressBar as well, so its style comes from the
        // button's own attributes.
        this.progressBar = new ProgressBar(context, attrs);
        this.progressBar.setId(IdRes.progress_download_button);
        this.progressBar.setProgress(0);
        // The max is 100, so showProgress values map straight to percent.
        this.progressBar.setMax(100);
        this.progressBar.setVisibility(View.GONE);
        addView(this.progressBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.statusText = new TextView(context);
        this.statusText.setTextSize(16);
        this.statusText.setTextColor(0xFF0FB9F2);
        // 17 is Gravity.CENTER.
        this.statusText.setGravity(17);
        this.statusText.setText(StringRes.download_status_free);
        // Added after the progress bar, so the text is drawn on top of it.
        addView(this.statusText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundResource(DrawableRes.app_detail_download_progress_bg_normal);
    }

    @Override
    public void showIdle() {
        // Unlike the other states, idle leaves clickability as it was.
        this.progressBar.setVisibility(View.GONE);
        this.statusText.setText(StringRes.download_status_free);
    }

    @Override
    public void showContinue() {
        setClickable(true);
        this.progressBar.setVisibility(View.GONE);
        this.statusText.setText(StringRes.download_status_continue);
    }

    @Override
    public void showProgress(int progress) {
        // Clamps progress to 0..100 before it reaches the bar.
        final int pr = progress > 100 ? 100 : (progress >= 0 ? progress : 0);
        setClickable(true);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setProgress(pr);
        this.statusText.setText(StringRes.download_status_pause);
    }

    @Override
    public void showInstall() {
        setClickable(true);
        this.progressBar.setVisibility(View.GONE);
        this.statusText.setText(StringRes.download_status_install);
    }

    @Override
    public void showInstalling() {
        setClickable(false);
        this.progressBar.setVisibility(View.GONE);
        this.statusText.setText(StringRes.download_status_installing);
    }

    @Override
    public void showOpen() {
        setClickable(true);
        this.progressBar.setVisibility(View.GONE);
        this.statusText.setText(StringRes.download_status_open);
    }

    @Override
    public void showRetry() {
        setClickable(true);
        this.progressBar.setVisibility(View.GONE);
        this.statusText.setText(StringRes.download_retry);
    }

    @Override
    public void showStart() {
        setClickable(true);
        // Progress bar visibility is left unchanged here, unlike every other state.
        this.statusText.setText(StringRes.download_status_pause);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void showUpdate() {
        setClickable(true);
        this.progressBar.setVisibility(View.GONE);
        this.statusText.setText(StringRes.download_status_upgrade);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached, so a detached button gets no download
        // callbacks.
        DownloadManager.getInstance().addListener(this.downloadListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadManager.getInstance().removeListener(this.downloadListener);
    }
}
