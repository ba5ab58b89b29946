package com.taldelor.vshow.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;

/**
 * Dialog whose window background is fully transparent, so only its content view is drawn.
 */
public class TransparentDialog extends AppCompatDialog {

    public TransparentDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set in onStart rather than the constructor so it applies once the window is being shown.
        ColorDrawable windowDrawable = new ColorDrawable(0x00000000);
        getWindow().setBackgroundDrawable(windowDrawable);
    }

}
