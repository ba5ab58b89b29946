package b.a.a.a;

import android.view.ViewGroup;
import android.widget.CompoundButton;

/** Stand-in for BGAOnItemChildCheckedChangeListener. */
public interface g {
    /** onItemChildCheckedChanged(parent, childView, position, isChecked). */
    void a(ViewGroup parent, CompoundButton childView, int position, boolean isChecked);
}
