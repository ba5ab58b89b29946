/*
 * Flattens a list of Sections, with an optional header view before them and footer view after
 * them, into one RecyclerView position range where each section takes getCount() slots: its own
 * row, then its items. getItemViewType and getItem walk the sections with a running start offset
 * to map a flat position back to a section and an offset within it. onCreateViewHolder and
 * onBindViewHolder dispatch on the type codes 1 header, 2 footer, 3 section and 4 item, handing
 * section and item rows to the abstract create and bind methods. The header and footer setters
 * send the RecyclerView notifications themselves.
 */
package core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class SectionAdapter<T, HOLDER extends ClickViewHolder> extends RecyclerView.Adapter<HOLDER> {
    protected Context context = null;
    /**
     * May be null, in which case getItemCount is 0 and the position lookups throw.
     */
    protected List<Section<T>> sections = null;
    private LayoutInflater inflater = null;

    private ClickViewHolder.OnItemClickListener clickListener = null;
    private ClickViewHolder.OnItemLongClickListener longClickListener = null;

    private View headerView = null;
    private View footerView = null;

    public SectionAdapter(Context context, List<Section<T>> sections) {
        if (context == null) {
            throw new NullPointerException("context must not be null!");
        }
        this.context = context;
        this.sections = sections;
        this.inflater = LayoutInflater.from(this.context);
    }

    // overriding abstract methods
    public int getItemCount() {
        if (sections == null) {
            return 0;
        }
        int cnt = 0;
        for (Section<T> section : sections) {
            cnt = cnt + section.getCount();
        }
        if (hasHeader()) {
            cnt++;
        }
        if (hasFooter()) {
            cnt++;
        }
        return cnt;
    }

    /**
     * @param position 列表中的position，有header的话也算
     */
    public int getItemViewType(int position) {
        if (sections == null || position < 0 || position >= getItemCount()) {
            throw new IndexOutOfBoundsException();
        }

        // Example: with a header and sections of counts 3 and 2 (six rows), position 2 becomes 1
        // after the header shift. It is not the first section's start 0, so start moves to 3, and
        // 1 - 3 < 0 marks it as an item of the section just passed.
        int viewType = -1;

        // header
        if (position == 0 && hasHeader()) {
            viewType = 1;
            return viewType;
        }

        // footer
        if (position == getItemCount() - 1 && hasFooter()) {
            viewType = 2;
            return viewType;
        }

        // section/item
        if (hasHeader()) {
            position--;  // 减去header占据的一项
        }
        int start = 0;
        int end = 0;
        for (int i = 0; i < sections.size(); i++) {
            end = start + sections.get(i).getCount();  // 1+n
            // A zero offset from a section's start is that section's own row; a negative offset
            // means the position lay inside the previous section, so it is an item.
            if (position - start == 0) {
                viewType = 3;  // section
                return viewType;
            } else if (position - start < 0) {
                viewType = 4;  // item
                return viewType;
            }

            start = end;
        }

        // Only positions past the last section's start reach here, and they are items of the last
        // section; e.g. position 5 in the example above (adjusted to 4) ends the loop and becomes
        // type 4.
        if (viewType == -1) {
            viewType = 4;
        }

        return viewType;
    }

    /**
     * @param position 列表中的position，有header的话也算
     */
    public Object getItem(int position) {
        if (sections == null || position < 0 || position >= getItemCount()) {
            // Out-of-range positions and a null section list throw NullPointerException here.
            throw new NullPointerException();
        }

        // header
        if (position == 0 && hasHeader()) {
            return null;
        }

        // footer
        if (position == getItemCount() - 1 && hasFooter()) {
            return null;
        }

        // section or item
        if (hasHeader()) {
            position--;  // 减去header占据的一项
        }

        int start = 0;
        int end = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section<T> section = sections.get(i);
            end = start + section.getCount();  // 1+n
            // The condition reduces to position < end, meaning the position falls in this section;
            // the offset is passed to Section.getItem, which returns the section itself at offset
            // 0.
            if (position - start < end - start) {
                return section.getItem(position - start);
            }

            start = end;
        }

        return null;
    }

    public void onBindViewHolder(HOLDER holder, int position) {
        // Header and footer rows need no binding because their holders wrap views that are already
        // built.
        switch (getItemViewType(position)) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                bindSection(holder, (Section<T>) getItem(position));
                break;
            case 4:
                bindItem(holder, (T) getItem(position));
                break;
        }
    }

    public HOLDER onCreateViewHolder(ViewGroup parent, int viewType) {
        HOLDER holder = null;

        switch (viewType) {
            case 3:
                holder = createSectionHolder(parent, inflater, this.clickListener, this.longClickListener);
                break;
            case 4:
                holder = createItemHolder(parent, inflater, this.clickListener, this.longClickListener);
                break;
            case 1:
                // The header view is wrapped with no listeners, so that row ignores clicks.
                holder = (HOLDER) new ClickViewHolder(headerView, null, null);
                break;
            case 2:
                holder = (HOLDER) new ClickViewHolder(footerView, null, null);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported items type:" + viewType);
        }
        return holder;
    }

    public void setHeaderView(View view) {
        // Presence is checked before and after the swap to choose between a changed, inserted or
        // removed notification at position 0; setting the same view again sends nothing.
        boolean hadHeader = hasHeader();
        View oldHeader = this.headerView;
        this.headerView = view;
        boolean sameView = (view == oldHeader);
        if (hasHeader()) {
            if (hadHeader) {
                if (!sameView) {
                    notifyItemChanged(0);
                }
            } else {
                notifyItemInserted(0);
            }
        } else {
            if (hadHeader) {
                notifyItemRemoved(0);
            }
        }
    }

    public void setFooterView(View view) {
        boolean hadFooter = hasFooter();
        View oldFooter = this.footerView;
        this.footerView = view;
        boolean sameView = view == oldFooter;
        if (hasFooter()) {
            if (hadFooter) {
                if (!sameView) {
                    notifyItemChanged(getItemCount() - 1);
                }
            } else {
                // getItemCount already counts the new footer, so count - 1 is its position.
                notifyItemInserted(getItemCount() - 1);
            }
        } else {
            if (hadFooter) {
                // The footer is already gone from the count, so the new count equals the old last
                // index; e.g. six rows with the footer at 5 become five, and position 5 is
                // removed.
                notifyItemRemoved(getItemCount());
            }
        }
    }

    public void removeHeaderView() {
        this.setHeaderView(null);
    }

    public boolean hasHeader() {
        return this.headerView != null;
    }

    public boolean hasFooter() {
        return this.footerView != null;
    }

    abstract public HOLDER createSectionHolder(ViewGroup parent, LayoutInflater inflater, ClickViewHolder.OnItemClickListener clickListener, ClickViewHolder.OnItemLongClickListener longClickListener);

    abstract public void bindSection(HOLDER holder, Section<T> section);

    abstract public void bindItem(HOLDER holder, T item);

    abstract public HOLDER createItemHolder(ViewGroup parent, LayoutInflater inflater, ClickViewHolder.OnItemClickListener clickListener, ClickViewHolder.OnItemLongClickListener longClickListener);

}
