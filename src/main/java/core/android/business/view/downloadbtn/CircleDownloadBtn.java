package core.android.business.view.downloadbtn;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Download button drawn as a single DownloadCircleView.
 */
public class CircleDownloadBtn extends BaseDownloadBtn {

    public DownloadCircleView circleView;

    public CircleDownloadBtn(Context context) {
        this(context, null);
    }

    public CircleDownloadBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end here, so circleView exists before any show method can run.
        initView(context);
    }

    @Override
    public void showIdle() {
        setClickable(true);
        // The status codes passed to setStatus use the same numbering as the types in
        // BaseDownloadBtn.applyState.
        circleView.setStatus(0);
    }

    public void initView(Context context) {
        circleView = new DownloadCircleView(context);
        addView(circleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        showIdle();
    }

    @Override
    public void showContinue() {
        setClickable(true);
        circleView.setStatus(3);

    }

    @Override
    public void showProgress(int progress) {
        // Clamps progress to 0..100; for example -5 becomes 0 and 120 becomes 100.
        final int pr = progress <= 0 ? 0 : (progress < 100 ? progress : 100);
        setClickable(true);
        circleView.setPercent(pr);
    }

    @Override
    public void showInstall() {
        setClickable(true);
        circleView.setStatus(5);
    }

    @Override
    public void showInstalling() {
        // Not clickable while installing; the circle view also disables its own clicks for status
        // 7.
        setClickable(false);
        circleView.setStatus(7);
    }

    @Override
    public void showOpen() {
        setClickable(true);
        circleView.setStatus(6);
    }

    @Override
    public void showRetry() {
        setClickable(true);
        circleView.setStatus(4);
    }

    @Override
    public void showStart() {
        setClickable(true);
        // Start is shown as the downloading ring at 0%, not as a separate icon.
        circleView.setPercent(0);
    }

    @Override
    public void showUpdate() {
        setClickable(true);
        circleView.setStatus(8);
    }

    /**
     * Passes a raw status code straight through, with none of the clickability changes that the
     * show methods make.
     */
    public void setState(int state) {
        circleView.setStatus(state);
    }
}
