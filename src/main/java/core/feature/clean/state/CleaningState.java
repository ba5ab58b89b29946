/*
 * Animates cleaning: the constructor restarts the cleaner animation, update raises progress by at
 * most one per call, and at 100 it asks cleanerView to switch to the cleaned state. Colors move
 * from red toward blue as progress rises.
 */
package core.feature.clean.state;

import android.graphics.Canvas;

import core.feature.clean.view.CleanerView;

public class CleaningState extends CleanState {

    public CleaningState() {
        super();
    }

    public CleaningState(CleanerView cleanerView) {
        super(cleanerView);
        this.stage = CleanStage.STATE_CLEANING;
        this.cleanerView.restartAnimation();
    }

    @Override
    public void layout(int width, int height, int centerX, int centerY, int
            radius) {
        super.layout(width, height, centerX, centerY, radius);
        prepareLabel(false);
    }

    @Override
    public void update(float delta) {
        advanceProgress(1);
        // Progress stops at targetProgress, so this switch happens only once the caller sets a
        // target of 100 or more.
        if (progress >= 100) {
            cleanerView.setState(CleanStage.STATE_CLEANED);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas, COLOR_RED, COLOR_BLUE,
                getProgressRatio());
        {
            drawCleanerView(canvas);
        }
        drawCircleRing(canvas, COLOR_RED, COLOR_BLUE, getProgressRatio());
        // One minus the ratio makes the fill and the size count down; e.g. ratio 0.4 shows 60% of
        // totalSize.
        drawRingCut(canvas, COLOR_SKY, COLOR_ORANGE, 1.0F -
                getProgressRatio());
        drawSize(canvas, 1.0F - getProgressRatio());
        drawSubLabel(canvas);
    }

    @Override
    public int getStartColor() {
        return blendColor(COLOR_ORANGE, COLOR_SKY, getProgressRatio());
    }

    @Override
    public int getEndColor() {
        return blendColor(COLOR_RED, COLOR_BLUE, getProgressRatio());
    }

}
