package b.a.a.a;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the BGA adapter library's BGAOnRVItemClickListener (a click on a whole RecyclerView
 * row), under the short name the live SDK calls. Not served on Maven Central.
 */
public interface f {
    /** onRVItemClick(parent, itemView, position). */
    void a(ViewGroup parent, View itemView, int position);
}
