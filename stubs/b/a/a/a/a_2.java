package b.a.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BGA adapter library's BGAAdapterViewAdapter&lt;M&gt; (ListView/GridView), under
 * the short names the live SDK calls; subclasses fill a row in {@link #a(j, int, Object)}.
 */
public abstract class a_2<M> extends BaseAdapter {
    protected final Context b;
    protected final int a;
    protected List<M> c = new ArrayList<>();

    public a_2(Context context, int itemLayoutId) {
        this.b = context;
        this.a = itemLayoutId;
    }

    @Override
    public int getCount() {
        return c.size();
    }

    @Override
    public M getItem(int position) {
        return c.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        j helper;
        if (convertView == null) {
            convertView = LayoutInflater.from(b).inflate(a, parent, false);
            helper = new j(parent, convertView);
            convertView.setTag(helper);
        } else {
            helper = (j) convertView.getTag();
        }
        helper.a(position);
        a(helper, position, getItem(position));
        return convertView;
    }

    /** fillData. */
    protected abstract void a(j helper, int position, M model);

    /** setData: replaces. */
    public void a(List<M> data) {
        c = data != null ? new ArrayList<>(data) : new ArrayList<M>();
        notifyDataSetChanged();
    }

    /** getData. */
    public List<M> c() {
        return c;
    }
}
