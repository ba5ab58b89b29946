/*
 * Shows a result: it stops the animation, steps progress toward its target, and over a red-to-blue
 * background draws the wave, a filled orange-to-sky dot and the whole totalSize.
 */
package core.feature.clean.state;

import android.graphics.Canvas;

import core.feature.clean.view.CleanerView;

public class ResultState extends CleanState {

	public ResultState() {
		super();
	}

	public ResultState(CleanerView cleanerView) {
		// stage is not assigned here, so it stays null for this state.
		super(cleanerView);
        this.cleanerView.stopAnimation();
	}

	@Override
	public void layout(int width, int height, int centerX, int centerY, int
            radius) {
		super.layout(width, height, centerX, centerY, radius);
		prepareLabel(false);
	}

	@Override
	public void update(float delta) {
        super.stepProgress();
	}

	@Override
	public void draw(Canvas canvas) {
		drawBackground(canvas, COLOR_RED, COLOR_BLUE, getProgressRatio());
		{
			cleanerView.drawWave(canvas);
			drawCleanerView(canvas);
		}
		drawDot(canvas, COLOR_ORANGE, COLOR_SKY, getProgressRatio());
		// Fraction 1 shows all of totalSize.
		drawSize(canvas, 1.0F);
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
