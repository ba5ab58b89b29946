/*
 * Stores a source label; start marks the user active and copies the label into AppConfig, and
 * start and stop also call b_2.
 */
package core.mvp.base;

import android.content.Context;

import com.e.b.b_2;

import core.feature.stats.UserActiveStat;
import core.global.AppConfig;

@SuppressWarnings("unused")
public class AnalyticsHelper {

    private String source = "Unknown";

    public void start(Context context) {
        b_2.b(context);

        UserActiveStat.markActive(context.getApplicationContext(), 1, true);

        AppConfig.getInstance().setSource(source);

    }

    public void stop(Context context) {
        b_2.a(context);
    }
    
    public void setSource(String s) {
        this.source = s;
    }
    
    /**
     * Unlike setSource, pushes the new label into AppConfig at once instead of waiting for the
     * next start.
     */
    public void updateSource(String s) {
        this.source = s;
        AppConfig.getInstance().setSource(source);
    }
}
