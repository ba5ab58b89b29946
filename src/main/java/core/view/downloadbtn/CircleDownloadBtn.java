/*
 * Wraps a single DownloadCircleView and turns each show method into a status code or percent on
 * that view. The status codes passed here match updateState's state codes for 3 to 8, and 0 is
 * used for idle. Both showProgress and showPaused go through setPercent, which puts the view into
 * its arc-drawing status 2.
 */
package core.view.downloadbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CircleDownloadBtn extends BaseDownloadBtn {
	//带进度的下载按钮
	public DownloadCircleView circleView;

	public CircleDownloadBtn(Context context) {
		this(context, null);
	}

	public CircleDownloadBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void initView(Context context) {
		circleView = new DownloadCircleView(context);
		addView(circleView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Idle is applied at once so the circle view has an icon before any state arrives.
		showIdle();
	}

	@Override
	public void showIdle() {
		setClickable(true);
		circleView.setStatus(0);
	}

	@Override
	public void showProgress(int step) {
		// Clamps the step to 0..100, e.g. -5 becomes 0 and 150 becomes 100, so the arc never
		// sweeps past a full circle.
		step = step < 0 ? 0 : step;
		step = step < 100 ? step : 100;
		float percent = step;
		setClickable(true);
		circleView.setPercent(percent);
	}

	@Override
	public void showContinue() {
		setClickable(true);
		circleView.setStatus(3);
	}

	@Override
	public void showInstall() {
		setClickable(true);
		circleView.setStatus(5);
	}

	@Override
	public void showInstalling() {
		setClickable(false);
		circleView.setStatus(7);
	}

	@Override
	public void showOpen() {
		setClickable(true);
		circleView.setStatus(6);
	}

	@Override
	public void showRetry() {
		setClickable(true);
		circleView.setStatus(4);
	}

	@Override
	public void showPaused() {
		setClickable(true);
		// A percent of 0 still switches the view to status 2, so the pause icon shows with an
		// empty arc.
		circleView.setPercent(0);
	}

	@Override
	public void showUpdate() {
		setClickable(true);
		circleView.setStatus(8);
	}

	/**
	 * Writes a status straight to the view, skipping updateState's decoding and the clickability
	 * changes.
	 */
	public void setState(int status) {
		circleView.setStatus(status);
	}

}
