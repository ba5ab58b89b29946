/*
 * Splits a packed download-state value into a state code and a progress step through
 * DownloadState, then calls one abstract show method per code, so subclasses only decide how each
 * state looks. Codes 1 to 8 each reach their own method, and any other code falls through to
 * showIdle.
 */
package core.view.downloadbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import core.feature.download.item.DownloadState;

/**
 * 下载按钮基类
 */
public abstract class BaseDownloadBtn extends FrameLayout {

	public BaseDownloadBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseDownloadBtn(Context context) {
		super(context);
	}

	// 收到下载状态变化之后，处理UI展示上的改变
	public void updateState(int states) {
		// Both values come from the same packed int, so one listener callback carries both the
		// state and the progress step.
		int state = DownloadState.getState(states);
		int step = DownloadState.getStep(states);
		// 未识别的状态按未下载处理
		switch (state) {
			// Code 1 goes to showPaused and not showProgress, so subclasses show zero progress
			// with no step value.
			case 1:
				showPaused();
				break;
			case 2:
				showProgress(step);
				break;
			case 3:
				showContinue();
				break;
			case 4:
				showRetry();
				break;
			case 5:
				showInstall();
				break;
			case 6:
				showOpen();
				break;
			case 7:
				showInstalling();
				break;
			case 8:
				showUpdate();
				break;
			default:
				showIdle();
				break;
		}
	}

	//显示未下载时的界面
	public abstract void showIdle();

	//显示下载中(即进度)的界面
	public abstract void showProgress(int step);

	//下载暂停时的界面
	public abstract void showContinue();

	//显示进度为零、可暂停时的界面
	public abstract void showPaused();

	//显示失败重试界面
	public abstract void showRetry();

	//显示下载完成时的界面
	public abstract void showInstall();

	//显示安装结束后的界面
	public abstract void showOpen();

	//显示有新版本时的显示状态
	public abstract void showUpdate();

	//显示安装中的界面
	public abstract void showInstalling();

}
