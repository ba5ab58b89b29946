/*
 * Stacks a label over a ProgressBar and keeps both in step with download events while attached to
 * a window. Events from DownloadManager2 are matched against the VSCommonItem stored under the
 * tag_info key. On a match the item's downloadState is updated and the view is redrawn through
 * updateState. Each show method picks the label text and whether the bar is visible.
 */
package core.view.downloadbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.download.support.DownloadProgressListener;

import hugo.weaving.DebugLog;

/**
 * 带进度的下载按钮
 */
public class ProgressDownloadBtn extends BaseDownloadBtn {
	protected ProgressBar progressBar;
	protected TextView statusView;

	@DebugLog
	public ProgressDownloadBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		// The bar is built with the button's own attributes, so XML attributes set on the button
		// also apply to the bar.
		progressBar = new ProgressBar(context, attrs);
		progressBar.setId(R.id.progress_download_button);
		progressBar.setProgress(0);
		// A max of 100 matches the 0..100 clamp in showProgress, so the step maps directly to the
		// filled part.
		progressBar.setMax(100);

		progressBar.setVisibility(GONE);
		addView(progressBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		statusView = new TextView(context);
		statusView.setTextSize(16);
		statusView.setTextColor(0xff0fb9f2);
		statusView.setGravity(Gravity.CENTER);
		statusView.setText(R.string.download_status_free);
		// Added after the bar so the label draws on top of it.
		addView(statusView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		setBackgroundResource(R.drawable.app_detail_download_progress_bg_normal);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	//显示未下载时的界面
	@Override
	public void showIdle() {
		progressBar.setVisibility(GONE);
		statusView.setText(R.string.download_status_free);
	}

	@Override
	public void showProgress(int step) {
		step = step < 0 ? 0 : step;
		// Clamps to 0..100, e.g. 120 becomes 100.
		step = step <= 100 ? step : 100;
		setClickable(true);
		progressBar.setVisibility(VISIBLE);
		progressBar.setProgress(step);
		statusView.setText(R.string.download_status_pause);
	}

	@Override
	public void showContinue() {
		setClickable(true);
		progressBar.setVisibility(GONE);
		statusView.setText(R.string.download_status_continue);
	}

	@Override
	public void showInstall() {
		setClickable(true);
		progressBar.setVisibility(GONE);
		statusView.setText(R.string.download_status_install);
	}

	@Override
	public void showInstalling() {
		setClickable(false);//显示安装状态时不可点击
		progressBar.setVisibility(GONE);
		statusView.setText(R.string.download_status_installing);
	}

	@Override
	public void showOpen() {
		setClickable(true);
		progressBar.setVisibility(GONE);
		statusView.setText(R.string.download_status_open);
	}

	@Override
	public void showRetry() {
		setClickable(true);
		progressBar.setVisibility(GONE);
		statusView.setText(R.string.download_retry);
	}

	@Override
	public void showPaused() {
		setClickable(true);
		// Bar visibility is left as it was, so a bar shown during progress stays visible here.
		statusView.setText(R.string.download_status_pause);
	}

	@Override
	public void showUpdate() {
		setClickable(true);
		progressBar.setVisibility(GONE);
		statusView.setText(R.string.download_status_upgrade);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is registered only while attached and removed on detach, so events reach
		// only views that are on screen.
		DownloadManager2.getInstance().addListener(listener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DownloadManager2.getInstance().removeListener(listener);
	}

	private final DownloadProgressListener listener = new DownloadProgressListener() {
		@Override
		public void onProgress(String appId, int state) {
			try {
				// The tag must be a VSCommonItem set under tag_info before events arrive. If it is
				// missing or of another type, the resulting exception is caught and the event is
				// ignored after printing a stack trace.
				VSCommonItem tag = ((VSCommonItem) ProgressDownloadBtn.this.getTag(R.id.tag_info));
				if (appId.equals(tag.objid)) {
					// Writes the state back into the bound item, so the item carries the latest
					// state along with the view.
					tag.downloadState = state;
					updateState(state);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
