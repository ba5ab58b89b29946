package core.android.business.view.downloadbtn;

import android.content.Context;
import android.util.AttributeSet;

import core.android.business.feature.download.DownloadManager;
import core.android.business.feature.download.listener.DownloadListener;

/**
 * Circle button that listens to DownloadManager while attached to a window.
 */
public class SearchCircleDownloadBtn extends CircleDownloadBtn {

    private final DownloadListener downloadListener;
    private boolean listening;

    public SearchCircleDownloadBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listening = false;
        this.downloadListener = new SearchDownloadListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!this.listening) {
            DownloadManager.getInstance().addListener(this.downloadListener);
            this.listening = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the listener even when it was never added; DownloadManager.removeListener must
        // tolerate that.
        DownloadManager.getInstance().removeListener(this.downloadListener);
        this.listening = false;
    }
}
