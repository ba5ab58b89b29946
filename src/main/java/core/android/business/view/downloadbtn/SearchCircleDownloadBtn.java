package core.android.business.view.downloadbtn;

import android.content.Context;
import android.util.AttributeSet;

import core.android.business.feature.download.DownloadManager;
import core.android.business.feature.download.listener.DownloadListener;

/**
 * Circle button that listens to DownloadManager only while both attached and listening.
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

        // listening starts false and nothing in this class sets it to true, so as shown no
        // listener is ever added here.
        if (this.listening) {
            DownloadManager.getInstance().addListener(this.downloadListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the listener even when it was never added; DownloadManager.removeListener must
        // tolerate that.
        DownloadManager.getInstance().removeListener(this.downloadListener);
    }
}
