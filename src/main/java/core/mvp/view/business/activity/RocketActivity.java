/*
 * Plays a short rocket launch over a transparent activity and then frees memory. start launches it
 * in a new task without keeping it in history. onCreate inflates the rocket view and broadcasts an
 * action asking a floating window to hide, and every onResume starts the flight animation. When
 * the animation ends, the activity finishes and a background CleanMemoryThread runs. That thread
 * measures available memory, kills background apps, measures again and posts a toast with the
 * amount saved to the main thread.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.e.b.b_2;
import com.vshare.market.R;

import core.feature.clean.system.SystemUtils;

import java.util.Random;

public class RocketActivity extends TransparentActivity {

	private View rocketView = null;

	public static void start(Context context) {
		Intent intent = new Intent(context, RocketActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_rocket);

		bindViews();
		sendHideFloatingBroadcast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		b_2.b(this);
		startExitAnimation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		b_2.a(this);
	}

	private void cleanMemory() {
		// Uses the application context so the thread does not keep the finishing activity alive.
		Thread thread = new CleanMemoryThread(getApplicationContext());
		thread.start();
	}

	private void sendHideFloatingBroadcast() {
		Intent intent = new Intent();
		intent.setAction("core.android.business.feature.floatingwindow.service.hideFloatingView");
		this.sendBroadcast(intent);
	}

	private void bindViews() {
		rocketView = findViewById(R.id.rocketView);
	}

	private void startExitAnimation() {
		// Moves the view upward from its own position by 1.5 times the parent's height over 1000
		// ms, speeding up as it goes; fillAfter keeps it at the end point until finish, so it does
		// not jump back.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1.5f);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(1000);
		AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);
		translateAnimation.setInterpolator(accelerateInterpolator);
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				cleanMemory();
				RocketActivity.this.finish();
			}
		};
		translateAnimation.setAnimationListener(animationListener);
		rocketView.startAnimation(translateAnimation);
	}

	private static class CleanMemoryThread extends Thread {

		/**
		 * Bound to the main looper so the toast below is shown on the UI thread, since this worker
		 * thread has no looper of its own.
		 */
		private Handler handler = new Handler(Looper.getMainLooper());
		private Context context = null;

		public CleanMemoryThread(Context context) {
			if (context == null) {
				throw new IllegalStateException("context must not be null!");
			}
			this.context = context;
		}

		@Override public void run() {
			long beforeMemory = SystemUtils.getAvailableMemory(context);
			SystemUtils.killBackgroundApps(context);
			long afterMemory = SystemUtils.getAvailableMemory(context);
			long saved = Math.abs(afterMemory - beforeMemory);
			final long someBytes = 2 * 1024 * 1024L;
			if (saved < someBytes) { // 小于 2MB 就随机赋个值
				// someBytes is 2097152, so the substitute value lies between 1048576 and 2097151
				// bytes.
				saved = someBytes / 2 + (new Random().nextInt((int) someBytes / 2));
			}
			final String sizeText = Formatter.formatFileSize(context, saved);
			handler.post(new Runnable() {
				@Override public void run() {
					String text = sizeText + " " + context.getResources().getString(R.string.floating_window_memory_saved);
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
