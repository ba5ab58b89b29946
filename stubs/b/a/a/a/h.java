package b.a.a.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BGA adapter library's BGARecyclerViewAdapter&lt;M&gt;, under the short names the
 * live SDK calls: one item layout, a data list, row and row-child listeners; subclasses fill a row
 * in {@link #a(j, int, Object)}.
 */
public abstract class h<M> extends RecyclerView.Adapter<i> {
    /** mItemLayoutId. */
    protected final int a;
    /** mContext. */
    protected final Context b;
    /** mData. */
    protected List<M> c = new ArrayList<>();
    /** mOnItemChildClickListener. */
    protected d_2 d;
    /** mOnItemChildLongClickListener. */
    protected e e;
    /** mOnItemChildCheckedChangeListener. */
    protected g f_3;
    /** mOnRVItemClickListener. */
    protected f g_3;
    /** mOnRVItemLongClickListener. */
    protected k h_3;
    /** mRecyclerView. */
    protected final RecyclerView i;

    public h(RecyclerView recyclerView, int itemLayoutId) {
        this.i = recyclerView;
        this.b = recyclerView.getContext();
        this.a = itemLayoutId;
    }

    /** getItemCount. */
    public int a() {
        return c.size();
    }

    @Override
    public final int getItemCount() {
        return a();
    }

    /** getItemViewType: the item layout id unless a subclass says otherwise. */
    public int b(int position) {
        return a;
    }

    @Override
    public final int getItemViewType(int position) {
        return b(position);
    }

    /** onCreateViewHolder. */
    public i a(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? a : viewType;
        if (layout != a && !isLayout(layout)) {
            layout = a;
        }
        i holder = new i(i, LayoutInflater.from(b).inflate(layout, parent, false), g_3, h_3);
        holder.y().a(d);
        holder.y().a(e);
        holder.y().a(f_3);
        a(holder.y());
        return holder;
    }

    private boolean isLayout(int id) {
        try {
            return "layout".equals(b.getResources().getResourceTypeName(id));
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public final i onCreateViewHolder(ViewGroup parent, int viewType) {
        return a(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(i holder, int position) {
        holder.y().a(position);
        a(holder.y(), position, f(position));
    }

    /** setItemChildListener: a subclass registers clickable children here. */
    protected void a(j helper) {
    }

    /** fillData. */
    protected abstract void a(j helper, int position, M model);

    /** getItem. */
    public M f(int position) {
        return c.get(position);
    }

    /** getData. */
    public List<M> c() {
        return c;
    }

    /** addMoreData: appends. */
    public void a(List<M> data) {
        if (data != null && !data.isEmpty()) {
            int start = c.size();
            c.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    /** setData: replaces. */
    public void b(List<M> data) {
        c = data != null ? new ArrayList<>(data) : new ArrayList<M>();
        notifyDataSetChanged();
    }

    /** addLastItem. */
    public void a(M model) {
        c.add(model);
        notifyItemInserted(c.size() - 1);
    }

    /** clear. */
    public void d() {
        c.clear();
        notifyDataSetChanged();
    }

    /** setOnRVItemClickListener. */
    public void a(f listener) {
        this.g_3 = listener;
    }

    /** setOnRVItemLongClickListener. */
    public void a(k listener) {
        this.h_3 = listener;
    }

    /** setOnItemChildClickListener. */
    public void a(d_2 listener) {
        this.d = listener;
    }
}
