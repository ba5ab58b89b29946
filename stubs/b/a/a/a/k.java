package b.a.a.a;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for BGAOnRVItemLongClickListener. */
public interface k {
    /** onRVItemLongClick(parent, itemView, position). */
    boolean a(ViewGroup parent, View itemView, int position);
}
