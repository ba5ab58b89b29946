/*
 * RecyclerView adapter that lays out a ListModel's items between an optional header and footer,
 * plus an optional loading row after the data depending on the load mode. Positions map to data
 * indices by subtracting one when a header exists; model item types pick views built by
 * ViewHelper, while reserved types build the header, footer and loading rows. Binding hands each
 * item to views implementing BindableView and writes the adapter position back into the item and
 * its sub-items, which later lets download progress find the row. release drops the model,
 * listener, views, inflater and context.
 */
package core.mvp.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.mvp.viewhelper.BindableView;
import core.mvp.viewhelper.ViewHelper;

import hugo.weaving.DebugLog;

public class ItemAdapter<DataType extends ListModel> extends RecyclerView.Adapter {

    /**
     * 数据的来源
     */
    protected DataType model;
    private Context context;

    private View footerView;
    private View headerView;
    /**
     * 0 shows a loading row only when data exists, 1 always shows one, 2 shows one while the model
     * has more to load, and any other value shows none.
     */
    private int mode = 0;

    public static final String TAG = ItemAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    private ItemListener listener;

    public interface ItemListener {
        void onItemClick(View view, int position, int id);
    }

    public ItemAdapter(Context context) {
        super();
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void release() {
        setModel(null);
        listener = null;
        this.context = null;
        this.headerView = null;
        this.footerView = null;
        this.inflater = null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((ItemViewHolder) holder);
    }

    private int getDataCount() {
        return model == null ? 0 : model.getListItemCount();
    }

    private boolean hasMore() {
        return model == null ? false : model.hasMoreToLoad();
    }

    private int getItemTypeAt(int dataPosition) {
        // -99 is the invalid type, which builds a blank TextView row.
        return model == null ? -99 : model.getItemType(dataPosition);
    }

    public boolean hasHeader() {
        return headerView != null;
    }

    public boolean hasFooter() {
        return footerView != null;
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    private boolean isFooterPosition(int position) {
        // Compares with the total count, so the footer is always the last row, after any loading
        // row.
        return hasFooter() && getItemCount() - 1 == position;
    }

    private <T> T getItemAt(int position) {
        return this.model == null ? null : (T) this.model.getItem(position);
    }

    public void setModel(DataType model) {
        this.model = model;
    }


    public void setLoadMode(int mode) {
        this.mode = mode;
    }

    public void setHeaderView(View header) {
        this.headerView = header;
        notifyDataSetChanged();
    }

    public void setFooterView(View footer) {
        this.footerView = footer;
        notifyDataSetChanged();
    }

    public void setListener(ItemListener l) {
        this.listener = l;
    }

    /**
     * For example, with a header, adapter position 1 is data index 0; without one, positions and
     * indices match.
     */
    public int toDataPosition(int position) {
        return position - (this.headerView != null ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Example with 10 data items, a header and no footer: mode 0 gives 10 + 1 + 1 = 12, mode 1
        // gives 12, and mode 2 gives 12 if more remain or 11 otherwise. With no data, mode 0 gives
        // only the header row, 1, while mode 1 still gives 2.
        if (mode == 0) {
            count += getDataCount();
            if (count != 0) {
                count++;
            }
        }
        if (mode == 1) {
            count += getDataCount();
            count += 1;
        }
        if (mode == 2) {
            count += getDataCount();
            count += hasMore() ? 1 : 0;
        }
        count += hasHeader() ? 1 : 0;
        count += hasFooter() ? 1 : 0;
        return count;
    }

    // 425: header, 650: footer, 1025/1026: loading row, -99: invalid
    @Override
    public int getItemViewType(int position) {
        int type;
        if (isHeaderPosition(position)) {
            type = 425;
        } else if (isFooterPosition(position)) {
            type = 650;
        } else {
            // After removing the header, the index just past the data is the loading row; in mode
            // 1 it gets its own type, so it becomes a blank TextView instead of the inflated
            // loading layout.
            position -= (hasHeader() ? 1 : 0);
            if (mode == 0) {
                type = position == getDataCount() ? 1025 : getItemTypeAt(position);
            } else if (mode == 1) {
                type = position == getDataCount() ? 1026 : getItemTypeAt(position);
            } else if (mode == 2) {
                type = position == getDataCount() ? 1025 : getItemTypeAt(position);
            } else {
                type = -99;
            }
        }
        return type;
    }

    @Override
    @DebugLog
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    @DebugLog
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @DebugLog
    public void bindItem(ItemViewHolder holder, int position) {
        // Header and footer views come ready-made, so nothing is bound for them; the loading row
        // is skipped by the dataPosition check.
        if (isHeaderPosition(position)) {
        } else if (isFooterPosition(position)) {
        } else {
            int dataPosition = position - (hasHeader() ? 1 : 0);
            if (this.model != null && dataPosition < getDataCount()) {
                VSCommonItem data = (VSCommonItem) getItemAt(dataPosition);
                // The item is stored as a tag on the row view; recycleViewHolder clears it again.
                holder.itemView.setTag(R.id.tag_info, data);
                if (holder.itemView instanceof BindableView) {
                    BindableView bindableView = (BindableView) holder.itemView;
                    bindableView.bindData(data);
                    bindableView.setTags(data);
                }
                // The stored adapter_position lets BaseModel's progress handler notify this row;
                // sub-items get the same row plus their own index. The sub-item loop and its event
                // run only when the position changed, not on every rebind.
                if (data.adapter_position != position) {
                    data.adapter_position = position;
                    if (data.items != null) {
                        for (int i = 0; i != data.items.length; ++i) {
                            data.items[i].adapter_position = position;
                            data.items[i].adapter_sub_position = i;
                            if (data.items[i].publish_type == 1) {
                                EventReporter.sendEvent(context, "R004D1", null);
                            }
                        }
                    }
                }
            }
        }
    }

    @DebugLog
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        if (viewType == 425) {
            holder = new ItemViewHolder(headerView);
        } else if (viewType == 650) {
            holder = new ItemViewHolder(footerView);
        } else if (viewType == 1025) {
            View every_spot_loading = inflater.inflate(R.layout.item_list_smallload, parent, false);
            holder = new ItemViewHolder(every_spot_loading);
        } else if (viewType == 1026) {
            TextView tv = new TextView(context);
            holder = new ItemViewHolder(tv);
        } else if (viewType == -99) {
            TextView tv = new TextView(context);
            holder = new ItemViewHolder(tv);
        } else {
            // Any other type is a model item type handed to ViewHelper; a failure wrapping the
            // view is rethrown with the type in the message.
            View view = ViewHelper.createView(viewType, parent, listener);
            try {
                holder = new ItemViewHolder(view);
            }catch (Exception e) {
                throw new RuntimeException("Type:" + viewType + "--->" + e.toString());
            }
        }
        return holder;
    }

    public void recycleViewHolder(ItemViewHolder holder) {
        holder.itemView.setTag(R.id.tag_info, null);
        if (holder.itemView instanceof BindableView) {
            ((BindableView) holder.itemView).recycle();
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private ItemAdapter adapter;
        private int spanSize;

        public SpanSizeLookup(ItemAdapter adapter, int spanSize) {
            super();
            if (adapter == null) {
                throw new NullPointerException();
            }
            this.spanSize = spanSize;
            this.adapter = adapter;
        }

        @Override
        public int getSpanSize(int position) {
            // Header, footer and loading rows, plus type 1001, take the span size given to the
            // constructor; every other row takes one span.
            switch (adapter.getItemViewType(position)) {
                case 425:
                case 650:
                case 1001:
                case 1025:
                case 1026:
                    return this.spanSize;
            }
            return 1;
        }
    }
}
