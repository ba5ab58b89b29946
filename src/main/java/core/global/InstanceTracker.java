package core.global;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Weak registry of the popups that are open: a popup adds itself when created and removes itself
 * when dismissed; a registered object that is collected drops out by itself.
 */
public class InstanceTracker {

    private static final InstanceTracker instance = new InstanceTracker();

    private final List<WeakReference<Object>> instances = new ArrayList<WeakReference<Object>>();

    public static InstanceTracker getInstance() {
        return instance;
    }

    public synchronized void add(Object object) {
        instances.add(new WeakReference<Object>(object));
    }

    public synchronized void remove(Object object) {
        Iterator<WeakReference<Object>> it = instances.iterator();
        while (it.hasNext()) {
            Object o = it.next().get();
            if (o == null || o == object) {
                it.remove();
            }
        }
    }
}
