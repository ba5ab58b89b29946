package b.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the BGA adapter library's BGARecyclerViewHolder: a RecyclerView holder with a
 * {@link j} helper; a row click or long click goes to the adapter's row listeners.
 */
public class i extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final RecyclerView recyclerView;
    private final f clickListener;
    private final k longClickListener;
    private final j helper;

    public i(RecyclerView recyclerView, View itemView, f clickListener, k longClickListener) {
        super(itemView);
        this.recyclerView = recyclerView;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        helper = new j(recyclerView, itemView);
    }

    /** getViewHolderHelper. */
    public j y() {
        return helper;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null && v == itemView) {
            clickListener.a(recyclerView, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return longClickListener != null && v == itemView && longClickListener.a(recyclerView, v, getAdapterPosition());
    }
}
