package core.android.business.view.downloadbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import core.android.business.feature.download.state.DownloadStateMapper;

/**
 * Base download button: it turns a packed download state into exactly one show call per update.
 */
public abstract class BaseDownloadBtn extends FrameLayout {

    public abstract void showContinue();

    public abstract void showProgress(int progress);

    public abstract void showInstall();

    public abstract void showInstalling();

    public abstract void showIdle();

    public abstract void showOpen();

    public abstract void showRetry();

    public abstract void showStart();

    public abstract void showUpdate();

    public BaseDownloadBtn(Context context) {
        super(context);
    }

    public BaseDownloadBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The state int packs both a type and a progress value; DownloadStateMapper splits them, and
     * progress is only used for type 2.
     */
    public void applyState(int state) {
        final int type = DownloadStateMapper.getType(state);
        final int progress = DownloadStateMapper.getProgress(state);

        switch (type) {
            case 1:
                showStart();
                break;
            case 2:
                showProgress(progress);
                break;
            case 3:
                showContinue();
                break;
            case 4:
                showRetry();
                break;
            case 5:
                showInstall();
                break;
            case 6:
                showOpen();
                break;
            case 7:
                showInstalling();
                break;
            case 8:
                showUpdate();
                break;

            // Unknown types, including 0, fall back to the idle look.
            default://Assume free
                showIdle();
                break;
        }
    }
}
