package b.a.a.a;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the BGA adapter library's BGAViewHolderHelper: finds and caches a row's child views
 * and forwards clicks on registered children to the adapter's item-child listeners.
 */
public class j implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
    private final SparseArray<View> views = new SparseArray<>();
    private final ViewGroup parent;
    private final View convertView;
    private int position;
    private d_2 childClickListener;
    private e childLongClickListener;
    private g childCheckedListener;

    public j(ViewGroup parent, View convertView) {
        this.parent = parent;
        this.convertView = convertView;
    }

    /** setOnItemChildClickListener. */
    public void a(d_2 listener) {
        this.childClickListener = listener;
    }

    /** setOnItemChildLongClickListener. */
    public void a(e listener) {
        this.childLongClickListener = listener;
    }

    /** setOnItemChildCheckedChangeListener. */
    public void a(g listener) {
        this.childCheckedListener = listener;
    }

    /** setItemChildClickListener: clicks on this child reach the item-child click listener. */
    public void b(int viewId) {
        c(viewId).setOnClickListener(this);
    }

    /** setItemChildLongClickListener. */
    public void f(int viewId) {
        c(viewId).setOnLongClickListener(this);
    }

    /** getView: the child with this id, cached. */
    @SuppressWarnings("unchecked")
    public <T extends View> T c(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /** getImageView. */
    public ImageView d(int viewId) {
        return c(viewId);
    }

    /** getTextView. */
    public TextView e(int viewId) {
        return c(viewId);
    }

    /** setText. */
    public j a(int viewId, CharSequence text) {
        e(viewId).setText(text);
        return this;
    }

    /** getConvertView. */
    public View a() {
        return convertView;
    }

    /** getPosition. */
    public int b() {
        return position;
    }

    /** setPosition. */
    public void a(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (childClickListener != null) {
            childClickListener.a(parent, v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return childLongClickListener != null && childLongClickListener.a(parent, v, position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (childCheckedListener != null) {
            childCheckedListener.a(parent, buttonView, position, isChecked);
        }
    }
}
