/*
 * A dialog fragment that reports its own dismissal: a caller registers one listener with
 * setDismissListener, and onDismiss hands this fragment to it after the base class has handled the
 * dismissal.
 */
package com.taldelor.vshow.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * 关闭时可以通过回调通知该dialog已经消除。
 */
public class DismissableDialogFragment extends DialogFragment {

    public interface DismissListener {
        void onDismissed (DialogFragment dialog);
    }

    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a full-screen translucent dialog with no title bar; because it is cancelable, the
        // back key cancels it, which leads to onDismiss and so to the listener.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(true);
        return dialog;
    }
}
