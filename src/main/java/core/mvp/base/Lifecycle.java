package core.mvp.base;

/**
 * {@code Lifecycle} is the limited version of Android's lifecycle callbacks.
 */
public interface Lifecycle {

    /**
     * Called when the screen becomes visible.
     */
    void start();
    /**
     * Called when the screen is no longer visible.
     */
    void stop();
}
