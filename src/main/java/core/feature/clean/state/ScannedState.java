/*
 * Shows the end of a scan fixed at full progress: red background and ring, a fully filled orange
 * circle and the whole totalSize with its sub-label, whatever value update steps progress to.
 */
package core.feature.clean.state;

import android.graphics.Canvas;

import core.feature.clean.view.CleanerView;

public class ScannedState extends CleanState {

	public ScannedState() {
		super();
	}

	public ScannedState(CleanerView cleanerView) {
		super(cleanerView);
		this.stage = CleanStage.STATE_SCANNED;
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
		drawBackground(canvas, COLOR_GREEN, COLOR_RED, 1.0F);
		{
			drawCleanerView(canvas);
		}
		drawCircleRing(canvas, COLOR_GREEN, COLOR_RED, 1.0F);
		// At fraction 1 drawRingCut erases nothing, so the whole circle shows COLOR_ORANGE.
		drawRingCut(canvas, COLOR_TEAL, COLOR_ORANGE, 1.0F);
		drawSize(canvas, 1.0F);
		drawSubLabel(canvas);
	}

	@Override
	public int getStartColor() {
		return COLOR_ORANGE;
	}

	@Override
	public int getEndColor() {
		return COLOR_RED;
	}

}
