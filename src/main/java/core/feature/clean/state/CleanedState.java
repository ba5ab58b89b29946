/*
 * Shows the state after cleaning: it stops the cleaner animation, steps progress toward its target
 * each update, and blends blue to green as progress rises while drawing the wave, ring, size and
 * sub-label.
 */
package core.feature.clean.state;

import android.graphics.Canvas;

import core.feature.clean.view.CleanerView;

public class CleanedState extends CleanState {

	public CleanedState() {
		super();
	}

	public CleanedState(CleanerView cleanerView) {
		super(cleanerView);
		this.stage = CleanStage.STATE_CLEANED;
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
		drawBackground(canvas, COLOR_BLUE, COLOR_GREEN, getProgressRatio());
		{
			cleanerView.drawWave(canvas);
			drawCleanerView(canvas);
		}
		drawCircleRing(canvas, COLOR_BLUE, COLOR_GREEN, getProgressRatio());
		// Drawn at fraction 0, so the shown amount is formatSize(0) whatever totalSize holds.
		drawSize(canvas, 0.0F);
		drawSubLabel(canvas);
	}

	@Override
	public int getStartColor() {
		return blendColor(COLOR_SKY, COLOR_TEAL, getProgressRatio());
	}

	@Override
	public int getEndColor() {
		return blendColor(COLOR_BLUE, COLOR_GREEN, getProgressRatio());
	}

}
