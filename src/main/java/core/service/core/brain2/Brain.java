package core.service.core.brain2;

import android.content.Context;
import android.content.Intent;
import core.service.core.DeviceState;

/**
 * Brain
 *
 */
public interface Brain {
    /**
     * Start the Brain
     */
    public void start();

    /**
     * Stop the Brain
     */
    public void stop();

    /**
     * Get the context
     *
     * @return Context
     */
    public Context getContext();

    /**
     * Dispatch the specific intent
     *
     * @param intent Intent
     */
    public void dispatchIntent(Intent intent);

    /**
     * Dispatch the command
     *
     * @param intent  Intent
     * @param flags   int
     * @param startId int
     */
    public void dispatchCommand(Intent intent, int flags, int startId);

    /**
     * Post a runnable to the message queue
     *
     * @param runnable Runnable
     */
    public void post(Runnable runnable);

    /**
     * Post a runnable to the message queue
     *
     * @param runnable Runnable
     */
    public void postDelayed(Runnable runnable);

    /**
     * Named getModule but returns the DeviceState shared with components.
     */
    public DeviceState getModule();
}
