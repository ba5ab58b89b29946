package b.a.a.a;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for BGAOnItemChildLongClickListener. */
public interface e {
    /** onItemChildLongClick(parent, childView, position). */
    boolean a(ViewGroup parent, View childView, int position);
}
