package com.taldelor.vshow;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the SDK's own screens (ShowActivity, LiveStopActivity): knows whether any of them is on
 * screen, so work meant for a visible screen (opening the stop screen, polling status) waits while
 * the app is in the background.
 */
public class CommonActivity extends FragmentActivity {
    private static int startedCount;

    /** True while at least one CommonActivity is started (between onStart and onStop). */
    public static boolean isAppForeground() {
        return startedCount > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
    }

    @Override
    protected void onStop() {
        startedCount = Math.max(0, startedCount - 1);
        super.onStop();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
