package core.global;

import android.app.Application;

/**
 * The app: the one context the static helpers reach through getInstance(), and the start-up
 * work that nothing else does.
 */
public class VSApplication extends Application {

    private static VSApplication sInstance;

    public static VSApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        HttpClient.setContext(this);
    }
}
