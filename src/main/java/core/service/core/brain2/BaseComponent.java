package core.service.core.brain2;

import android.content.Context;
import android.content.Intent;

/**
 * Component
 *
 */
public abstract class BaseComponent {
    /**
     * Defaults to the concrete subclass name, so log output from each component carries its own
     * class name.
     */
    protected String tag = getClass().getSimpleName();
    protected final Brain brain;
    protected final Context context;

    /**
     * constructor
     *
     * @param brain Brain
     */
    public BaseComponent(Brain brain) {
        // Fails fast so a component can never hold a null brain; context is read from it on the
        // next lines.
        if (null == brain) {
            throw new NullPointerException("brain must not be null!");
        }
        this.brain = brain;
        this.context = brain.getContext();
    }

    /**
     * onCreate method
     */
    public abstract void onCreate();

    /**
     * handle the intent
     *
     * @param intent Intent
     */
    public abstract void handleIntent(Intent intent);

    /**
     * handle the command
     *
     * @param intent  Intent
     * @param flags   int
     * @param startId int
     */
    public abstract void onStartCommand(Intent intent, int flags, int startId);

    /**
     * onDestroy method
     */
    public abstract void onDestroy();
}
