/*
 * Plays a short rocket launch animation on a transparent screen. Creation inflates the layout,
 * finds the rocket view and broadcasts a request to hide the floating view. Each resume reports to
 * StatsAgent and starts the animation, and RocketAnimationListener receives its callbacks.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.stats.agent.StatsAgent;

import core.android.business.IdRes;
import core.android.business.LayoutRes;

public class RocketActivity extends TransparentActivity {
    private View rocketView = null;

    final void startBackgroundTask() {
        RocketTask rocketTask = new RocketTask(getApplicationContext());
        rocketTask.start();
    }

    public static void start2(Context context) {
        Intent intent = new Intent(context, RocketActivity.class);
        // NO_HISTORY keeps the screen out of the back stack once the user leaves it, and NEW_TASK
        // allows starting it from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    // Initializing ...
    private void bindViews() {
        rocketView = findViewById(IdRes.rocketView);
    }

    private void sendHideFloatingBroadcast() {
        Intent intent = new Intent();
        intent.setAction("core.android.business.feature.floatingwindow.service.hideFloatingView");
        sendBroadcast(intent);
    }

    private void startRocketAnimation()  {
        // The view rises by 1.5 times its parent's height while x stays put. In a 1000 px parent,
        // for example, it ends 1500 px higher, past the top edge.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.5f);
        // fillAfter keeps the rocket at its end position instead of snapping back, and the
        // accelerating interpolator makes it speed up over the 1000 ms run.
        animation.setFillAfter(true);
        animation.setDuration(1000);
        animation.setInterpolator(new AccelerateInterpolator(1.5f));
        animation.setAnimationListener(new RocketAnimationListener(this));
        rocketView.startAnimation(animation);
    }

    // Activity methods ...

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.dialog_rocket);

        bindViews();

        sendHideFloatingBroadcast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);

        // The animation starts on every resume, not only the first, so coming back to the screen
        // replays it.
        startRocketAnimation();
    }
}
