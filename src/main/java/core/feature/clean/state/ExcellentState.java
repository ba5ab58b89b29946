/*
 * Shows a centered label over a blue-to-green blend: it stops the animation, steps progress toward
 * its target each update and draws the wave behind the ring.
 */
package core.feature.clean.state;

import android.graphics.Canvas;

import core.feature.clean.view.CleanerView;

public class ExcellentState extends CleanState {

    public ExcellentState() {
        super();
    }

    public ExcellentState(CleanerView cleanerView) {
        super(cleanerView);
        this.stage = CleanStage.STATE_EXCELLENCT;
        this.cleanerView.stopAnimation();
    }

    @Override
    public void layout(int width, int height, int centerX, int centerY, int
            radius) {
        super.layout(width, height, centerX, centerY, radius);
        // Padding to 9 characters rather than 16 gives the centered label a larger text size.
        prepareLabel(true);
    }

    @Override
    public void update(float delta) {
        super.stepProgress();

    }

    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas, COLOR_BLUE, COLOR_GREEN,
                getProgressRatio());
        {
            cleanerView.drawWave(canvas);
            drawCleanerView(canvas);
        }
        drawCircleRing(canvas, COLOR_BLUE, COLOR_GREEN,
                getProgressRatio());
        drawLabel(canvas);
    }

    /**
     * Start and end colors follow the same ratio as the background, sky to teal and blue to green.
     */
    @Override
    public int getStartColor() {
        return blendColor(COLOR_SKY, COLOR_TEAL, getProgressRatio());
    }

    @Override
    public int getEndColor() {
        return blendColor(COLOR_BLUE, COLOR_GREEN, getProgressRatio());
    }

}
