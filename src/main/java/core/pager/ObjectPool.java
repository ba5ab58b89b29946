package core.pager;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple pool of reusable objects.
 *
 * <b>Warning: not thread-safe!</b>
 * 
 *
 * @param <T>
 *        the type of elements contained in this object pool
 */
public class ObjectPool<T> {
    private final List<T> items;
    private final Factory<T> factory;
    private final int maxSize;

    /**
     * Creates a new {@link ObjectPool} of the specified max size using a specified {@link Factory} to create elements.
     *
     * @param factory
     *        a {@link Factory} used to populate the object pool
     * @param maxSize
     *        the maximum number of elements allowed in the pool
     */
    public ObjectPool(Factory<T> factory, int maxSize) {
        this.items = new ArrayList<T>(maxSize);
        this.factory = factory;
        this.maxSize = maxSize;
    }

    /**
     * Acquire an item from the pool.
     *
     * <p>
     * If the pool is not empty, the item is taken from the pool, else the item is created using the factory specified
     * for this pool.
     * </p>
     *
     * @return an element taken from the pool, or newly created
     */
    public T acquire() {
        // Takes from the end of the list, so no elements shift and the last released item is
        // reused first.
        return items.isEmpty() ? factory.create() : items.remove(items.size() - 1);
    }

    /**
     * Release an item acquired from the pool.
     *
     * <p>
     * If the pool isn't full, the released item is added to the pool. If the pool is full, the object is discarded.
     * </p>
     *
     * @param object
     *        the object to release
     */
    public void release(T object) {
        // Duplicates are not checked; releasing the same object twice stores it twice, and it can
        // be handed out twice.
        if (items.size() < maxSize) {
            items.add(object);
        }
    }

    /**
     * A {@link Factory} used to create elements when the object pool is empty.
     *
     * @param <T>
     *        the type of elements created by this factory
     */
    public interface Factory<T> {
        /**
         * Creates and returns a new instance.
         *
         * @return a new instance
         */
        T create();
    }

}
