/*
 * A title-less AppCompat dialog whose window background is made fully transparent every time it
 * starts, so only its content is drawn.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.view.Window;

public class TransparentDialog extends AppCompatDialog {

    /** An AppCompat dialog theme (AppCompatDialog needs one whatever the activity's), no title. */
    public TransparentDialog(Context context) {
        super(context, android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Alpha 0 gives a fully transparent background.
        ColorDrawable windowDrawable = new ColorDrawable(0x00000000);
        getWindow().setBackgroundDrawable(windowDrawable);
    }

}
