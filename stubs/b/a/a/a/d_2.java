package b.a.a.a;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the BGA adapter library's BGAOnItemChildClickListener (a click on a child view a
 * row registered with {@link j#b(int)}), under the short name the live SDK calls.
 */
public interface d_2 {
    /** onItemChildClick(parent, childView, position). */
    void a(ViewGroup parent, View childView, int position);
}
