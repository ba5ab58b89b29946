/*
 * Shows the idle screen: it stops the animation, leaves progress unchanged, and draws a pure green
 * background and ring (blend fraction 0) with the centered label.
 */
package core.feature.clean.state;

import android.graphics.Canvas;

import core.feature.clean.view.CleanerView;

public class DefaultState extends CleanState {

    public DefaultState() {
        super();
    }

    public DefaultState(CleanerView cleanerView) {
        super(cleanerView);
        this.stage = CleanStage.STATE_DEFAULT;
        this.cleanerView.stopAnimation();
    }


    @Override
    public void layout(int width, int height, int centerX, int centerY, int
            radius) {
        super.layout(width, height, centerX, centerY, radius);
        // The 9-character padding lets a short label fit at a larger text size than the
        // 16-character padding other states use.
        prepareLabel(true);
    }

    @Override
    public void update(float delta) {

    }

    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas, COLOR_GREEN, COLOR_RED, 0);
        {
            drawCleanerView(canvas);
        }
        drawCircleRing(canvas, COLOR_GREEN, COLOR_RED, 0);
        drawLabel(canvas);
    }

    @Override
    public int getStartColor() {
        return COLOR_GREEN;
    }

    @Override
    public int getEndColor() {
        return COLOR_GREEN;
    }

}
