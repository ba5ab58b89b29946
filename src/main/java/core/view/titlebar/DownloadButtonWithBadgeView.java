/*
 * A title-bar download icon with a count badge. The badge is set from the download manager's count
 * when the view is built. After that it is refreshed from a progress listener that is registered
 * only while the view is attached to a window. Badge updates are posted to the UI thread because
 * they change views.
 */
package core.view.titlebar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.feature.download.DownloadManager2;
import core.feature.download.support.DownloadProgressListener;
import core.mvp.base.ThreadUtils;

public class DownloadButtonWithBadgeView extends FrameLayout {

    public ImageView downloadButton;
    public TextView badgeText;

    public DownloadButtonWithBadgeView(Context context) {
        super(context);
        initViews(context);
    }

    public DownloadButtonWithBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.titlebar_download_with_badge, this);
        downloadButton = (ImageView) findViewById(R.id.titlebar_download_button);
        badgeText = (TextView) findViewById(R.id.titlebar_download_badge);
        setBadgeCount(DownloadManager2.getInstance().getCount());
    }

    /**
     * Zero or a negative count hides the badge but keeps its space (INVISIBLE). Counts above 99
     * show "99+", so the badge never needs more than three characters.
     */
    public void setBadgeCount(int count) {
        if (count <= 0) {
            badgeText.setVisibility(INVISIBLE);
        } else if (count > 99) {
            badgeText.setText("99+");
            badgeText.setVisibility(VISIBLE);
        } else {
            badgeText.setText(String.valueOf(count));
            badgeText.setVisibility(VISIBLE);
        }
        badgeText.requestLayout();
    }

    /**
     * This field is created before the constructor body runs, so it exists by the time
     * onAttachedToWindow registers it.
     */
    private final DownloadProgressListener downloadListener = new DownloadProgressListener() {
        private String lastTag;
        private int lastProgress;

        @Override
        public void onProgress(String tag, int progress) {
            // If the tag and progress match the remembered pair, it only stores them again. Any
            // other report posts a badge refresh that reads the current count from the manager.
            if (TextUtils.equals(tag, lastTag) && progress == lastProgress) {
                rememberProgress(tag, progress);
            } else {
                ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBadgeCount(DownloadManager2.getInstance().getCount());
                    }
                });
            }
        }

        private void rememberProgress(String tag, int progress) {
            lastTag = tag;
            lastProgress = progress;
        }

    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // It registers on attach and unregisters on detach, in matching pairs, so a detached view
        // gets no callbacks.
        DownloadManager2.getInstance().addListener(downloadListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadManager2.getInstance().removeListener(downloadListener);
    }
}
