/*
 * Singleton helper for moving work between the main thread and one background HandlerThread
 * started when the class loads. runOnUiThread and runOnBackground run the task inline when the
 * caller is already on the right thread and post it otherwise, while runOnUiThreadDelayed always
 * posts.
 */
package core.mvp.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtils {

    private static ThreadUtils instance;

    private static final HandlerThread loaderThread;

    private static final Handler loaderHandler;

    static {
        loaderThread = new HandlerThread("ThreadUtils.Loader");
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    private static Handler mainHandler;

    protected final String TAG = getClass().getSimpleName();

    private ThreadUtils() {
        super();
    }

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static ThreadUtils getInstance() {
        synchronized (ThreadUtils.class) {
            if (instance == null) {
                instance = new ThreadUtils();
            }
            return instance;
        }
    }

    private static Handler getMainHandler() {
        synchronized (ThreadUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public void runOnBackground(Runnable runnable) {
        // Work posted from the main thread runs serially on the single loader thread, in the order
        // it was posted.
        if (isMainThread()) {
            loaderHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
