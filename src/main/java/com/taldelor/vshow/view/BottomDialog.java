/*
 * Shows a dialog pinned to the bottom of the screen at full width, with no background dimming and
 * a vertical slide animation. It records when its window detaches so callers can poll isDismissed.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.taldelor.vshow.ResourceIds;

/**
 * 这个dialog的位置在屏幕底部, 其他与{@link TransparentDialog}相同
 */
public class BottomDialog extends TransparentDialog {
    private boolean dismissed;

    public BottomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The window attributes are edited in onStart, after super.onStart, so they are applied
        // each time the dialog starts; setAttributes pushes the edited copy back to the window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.windowAnimations = ResourceIds.Styles.ll_DialogAnimation_SlideVertical;
        //position
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0f;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This is set once the window detaches and is never reset, so a reused dialog keeps
        // reporting true.
        dismissed = true;
    }

    public boolean isDismissed() {
        return dismissed;
    }
}
