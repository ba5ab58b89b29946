/*
 * Animates scanning: the constructor restarts the animation and zeroes progress, update steps
 * progress by one toward its target and switches cleanerView to the scanned state at 100, and
 * colors move from green to red. Until a size and some progress exist it shows a centered status
 * text; after that, the rising fill, the scaled size and the sub-label.
 */
package core.feature.clean.state;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import core.feature.clean.view.CleanerView;

public class ScanningState extends CleanState {

	private String text = null;
	private float textSize = 0;
	private float textHeight = 0;


	public ScanningState() {
		super();
	}

	public ScanningState(CleanerView cleanerView) {
		super(cleanerView);
		this.stage = CleanStage.STATE_SCANNING;
		cleanerView.restartAnimation();
        resetProgress();
	}

	@Override
	public void layout(int width, int height, int centerX, int centerY, int
            radius) {
		super.layout(width, height, centerX, centerY, radius);
        prepareLabel(false);
		// Re-fits the text now that radius is known; before layout radius is 0, so the target
		// width is 0 and measureTextSize returns 8.
		setText(text);
	}

	@Override
	public void update(float delta) {
        super.stepProgress();

		if (progress >= 100) {
			cleanerView.setState(CleanStage.STATE_SCANNED);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		drawBackground(canvas, COLOR_GREEN, COLOR_RED, getProgressRatio());
		{
			drawCleanerView(canvas);
		}
		drawCircleRing(canvas, COLOR_GREEN, COLOR_RED, getProgressRatio());
		if (totalSize > 0 && getProgressRatio() > 0.0f) {
			drawRingCut(canvas, COLOR_TEAL, COLOR_ORANGE, getProgressRatio());
			drawSize(canvas, getProgressRatio());
			drawSubLabel(canvas);
		} else {
			drawCenteredText(canvas);
		}
	}
	
	protected void drawCenteredText (Canvas canvas) {
		paint.setColor (Color.WHITE);
		paint.setTextSize (textSize);
		float x = (width - paint.measureText (text)) * 0.5f;
		float y = centerY + textHeight * 0.5f;
		canvas.drawText (text, x, y, paint);
	}
	
	/**
	 * Pads to at least 9 characters, fits the text to 0.714 of the diameter and stores its height
	 * for vertical centering; null becomes all spaces.
	 */
	public void setText (String text) {
		if (text == null) {
			text = "";
		}
		while (text.length () < 9) {
			text = " " + text + " ";
		}
		this.text = text;
		float textWidth = 0.714f * radius * 2.0f;
        textSize = measureTextSize(this.text, textWidth);
		Paint paint = new Paint ();
		paint.setTextSize (textSize);
		paint.getTextBounds (text, 0, text.length (), textBounds);
		textHeight = textBounds.height ();
	}
	
	@Override
	public int getStartColor() {
		return blendColor(COLOR_TEAL, COLOR_ORANGE, getProgressRatio());
	}

	@Override
	public int getEndColor() {
		return blendColor(COLOR_GREEN, COLOR_RED, getProgressRatio());
	}

}
