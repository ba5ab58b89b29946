/*
 * Keeps a named, tagged group of items laid out as one header slot followed by its items. Position
 * 0 is the section itself and position k maps to list index k - 1. getCount, getItem, removeItemAt
 * and removeItem all use this shifted numbering, and SectionAdapter relies on it when it sums
 * counts across sections.
 */
package core.adapter;

import java.util.ArrayList;
import java.util.List;

public class Section<T> {

    private String name = null;
    private List<T> items;
    private Object tag;

    public Section(String name) {
        this(name, new ArrayList<T>());
    }

    public Section(String name, List<T> list) {
        this.name = name;
        this.items = list;
        // The list must be non-null; since it is only assigned here, later methods always see a
        // list. It is kept by reference, so changes made through the caller's list show up in this
        // section.
        if (items == null) {
            throw new NullPointerException("mAppsView must not be null!");
        }
    }

    public String getName() {
        return this.name;
    }

    public void addItem(T item) {
        if (this.items == null) {
            throw new NullPointerException("mAppsView is null!");
        }
        this.items.add(item);
    }

    public void addItems(List<T> items) {
        if (items == null) {
            throw new NullPointerException("mAppsView is null!");
        }
        this.items.addAll(items);
    }

    public void clear() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    public Object getItem(int pos) {
        if (items == null) {
            return null;
        }

        // Example: with two items getCount is 3, so valid positions are 0 to 2; position 2 returns
        // items.get(1).
        if (pos < 0 || pos >= getCount()) {
            throw new IndexOutOfBoundsException();
        }
        if (pos == 0) {
            return this;
        } else {
            return items.get(pos - 1);
        }
    }

    public void removeItemAt(int pos) {
        if (items == null) {
            return;
        } else {
            if (pos < 0 || pos >= getCount()) {
                throw new IndexOutOfBoundsException();
            }
            // The section position is turned back into a list index by subtracting the header
            // slot.
            items.remove(pos - 1);
        }
    }

    /**
     * remove T, return the position of T in this section
     *
     * @param item T item
     * @return return the position of item in this section (index + 1), if not contains the item, return -1
     */
    public int removeItem(T item) {
        if (items == null || item == null) {
            return -1;
        }
        int index = items.indexOf(item);
        if (index == -1) {
            return -1;
        }
        // 位置0是section本身, 所以元素的位置是index + 1
        int resultIndex = index + 1;
        // The shifted position is passed so that removeItemAt undoes the +1; e.g. an item at list
        // index 0 is removed through position 1, and 1 is returned.
        removeItemAt(resultIndex);
        return resultIndex;
    }

    public int getCount() {
        return items == null ? 1 : items.size() + 1;
    }

    public List<T> getItems() {
        return this.items;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

}
