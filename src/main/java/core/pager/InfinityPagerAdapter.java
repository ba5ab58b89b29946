/*
 * Base pager adapter that fakes an endless carousel by reporting a huge page count and mapping
 * pages back onto a shorter data list. Subclasses create the pages, while this class supplies the
 * count, a middle start page, item lookup and page removal.
 */
package core.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class InfinityPagerAdapter<T> extends PagerAdapter {
    protected Context context = null;
    protected List<T> items = null;

    public InfinityPagerAdapter(Context context, List<T> data) {
        if (context == null) {
            throw new IllegalArgumentException("AbstractInfinityPagerAdapter context is null!");
        }
        this.context = context;
        this.items = data;
    }

    /**
     * Picks a multiple of the data size near the middle of the count, so it maps to the first
     * item. Example: 5 items gives 32767 / 5 / 2 * 5 = 16380.
     */
    public int getStartPosition() {
        int size = getDataSize();
        if (size == 0) {
            return 0;
        }
        return (getCount() / getDataSize() / 2) * getDataSize();
    }

    public int getDataSize() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return Short.MAX_VALUE;
    }

    /**
     * Only indexes inside the data list return an item, and raw pager positions past its size
     * return null.
     */
    public Object getItem(int position) {
        return (items == null || position < 0 || position >= items.size()) ?
                null : items.get(position);
    }

    public void setData(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public Context getContext() {
        return context;
    }
}
