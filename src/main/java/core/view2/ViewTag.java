/*
 * Stores a running animation and a visibility flag in a view's tag, with helpers to cancel that
 * animation and to test whether a requested visibility differs from the stored one.
 */
package core.view2;

import android.view.View;

import com.nineoldandroids.animation.Animator;

public class ViewTag {
    public Animator task;
    public boolean visible;

    public static void cancel(View view) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof ViewTag) {
                Animator task = ((ViewTag) tag).task;
                if (task != null) {
                    task.cancel();
                }
                // Clearing the tag means a later stateChanged call finds no ViewTag and reports a
                // change.
                view.setTag(null);
            }
        }
    }

    public static boolean stateChanged(View view, boolean visible) {
        if (view != null) {
            ViewTag viewTag = (ViewTag) view.getTag();
            // A view with no tag counts as changed, and a null view never does.
            if (viewTag == null || visible != viewTag.visible) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

}
