/*
 * Holds one RecyclerView row and forwards taps and long presses on its root view to the item
 * listeners, passing the row's adapter position at the time of the event. A listener is registered
 * on the view only when it is supplied. A holder built with two nulls, as for the header and
 * footer rows, therefore takes no clicks at all.
 */
package core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }

    public ClickViewHolder(View v, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        super(v);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        if (this.clickListener != null){
            v.setOnClickListener(this);
        }
        if (this.longClickListener != null) {
            v.setOnLongClickListener(this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, getAdapterPosition());
        }
        // Returning true consumes the long press, so the view does not also fire a normal click
        // for it.
        return true;
    }

    @Override
    public void onClick(View v) {

        if (clickListener != null) {
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
