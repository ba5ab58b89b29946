/*
 * Shows a download icon with a badge holding the download count from the DownloadManager
 * singleton. The count is read once while the view is built. After that, countListener is
 * registered with the manager only while the view is attached to a window and is removed on
 * detach, so registration follows the view's attachment.
 */
package core.android.business.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.feature.download.DownloadManager;
import core.android.business.feature.download.listener.DownloadListener;

public class DownloadButtonWithBadgeView extends FrameLayout {

    public ImageView downloadIcon;
    public TextView badgeView;
    /**
     * A single final instance, so the exact object given to addListener is the one later given to
     * removeListener.
     */
    private final DownloadListener countListener = new BadgeCountListener(this);

    public DownloadButtonWithBadgeView(Context context) {
        super(context);
        initView(context);
    }

    public DownloadButtonWithBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.titlebar_download_with_badge, this);
        downloadIcon = (ImageView) findViewById(IdRes.titlebar_download_button);
        badgeView = (TextView) findViewById(IdRes.titlebar_download_badge);
        int count = DownloadManager.getInstance().getDownloadCount();
        setBadgeCount(count);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DownloadManager.getInstance().addListener(countListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadManager.getInstance().removeListener(countListener);
    }

    /**
     * Zero or less hides the badge but keeps its space (INVISIBLE). 1 to 99 shows the number, e.g.
     * 7 shows "7", and anything larger, e.g. 150, shows "99+".
     */
    public void setBadgeCount(int count) {
        if (count <= 0) {
            badgeView.setVisibility(View.INVISIBLE);
        } else if (count > 99) {
            badgeView.setText("99+");
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        }
        badgeView.requestLayout();
    }
}
