/*
 * A bottom sheet holding a share layout, where choosing any share target hands the stored activity
 * to DownloadDialog.launchOrPrompt. Builder collects the activity and show, then builds and
 * displays the dialog.
 */
package com.taldelor.vshow.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.taldelor.vshow.entity.LiveShow;

public class ShareDialog extends BottomDialog implements ShareLayout.ShareListener {
    private LiveShow show;
    private Activity activity;

    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShareLayout layout = new ShareLayout(getContext());
        layout.setShareListener(this);
        setContentView(layout);
    }

    @Override
    public void startShare(int type) {
        // The type argument is ignored, and activity is set only by Builder.create, so a dialog
        // made with the constructor alone passes null.
        DownloadDialog.launchOrPrompt(activity);
    }

    public static class Builder {
        private Activity activity;
        private LiveShow show;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setShow(LiveShow show) {
            this.show = show;
            return this;
        }

        /**
         * Creating also shows the dialog, so callers need not call show.
         */
        public ShareDialog create() {
            ShareDialog dialog = new ShareDialog(activity);
            dialog.show = show;
            dialog.activity = activity;
            dialog.show();
            return dialog;
        }
    }
}
