package core.global;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus: DownloadManager2 posts download events on the UI thread and the
 * screens and services that register receive them through their @Subscribe methods.
 */
public class EventBus extends Bus {

    private static final EventBus sInstance = new EventBus();

    private EventBus() {
        super(ThreadEnforcer.ANY);
    }

    public static EventBus getInstance() {
        return sInstance;
    }
}
