/*
 * Base class for the cleaner view's circular display states; subclasses draw a background, ring
 * and text and report blended start and end colors. layout supplies geometry first, then update
 * moves progress toward targetProgress and draw paints from it, with getProgressRatio mapping
 * progress 0–100 to 0–1 for blends and fills. The one paint and textBounds are shared by every
 * draw helper, so each helper sets the color, alpha, size or xfermode it needs. ProgressListener
 * hears of changes made by stepProgress and advanceProgress.
 */
package core.feature.clean.state;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import core.feature.clean.system.SystemUtils;
import core.feature.clean.view.CleanerView;

public abstract class CleanState {

	public static final int COLOR_GREEN;
	public static final int COLOR_RED;
	public static final int COLOR_BLUE;
	public static final int COLOR_TEAL;
	public static final int COLOR_ORANGE;
	public static final int COLOR_SKY;

	static {
		COLOR_GREEN = Color.rgb(4, 135, 99);
		COLOR_RED = Color.rgb(188, 49, 11);
		COLOR_BLUE = Color.rgb(46, 119, 219);
		COLOR_TEAL = Color.rgb(1, 163, 135);
		COLOR_ORANGE = Color.rgb(238, 101, 10);
		COLOR_SKY = Color.rgb(77, 152, 255);
	}

	/**
	 * Scratch rectangle reused by prepareLabel, drawRingCut and ScanningState.setText; it holds no
	 * lasting value between calls.
	 */
	protected final Rect textBounds = new Rect();

	public enum CleanStage {
		STATE_DEFAULT,
		STATE_SCANNING,
		STATE_SCANNED,
		STATE_CLEANING,
		STATE_CLEANED,
		STATE_EXCELLENCT,
	}

	/**
	 * Assigned by a concrete state's constructor; null until then.
	 */
	public CleanStage stage = null;

	protected CleanerView cleanerView = null;
	protected Paint paint = null;
	protected String sizeText = "";
	protected String label = "";
	protected float sizeTextSize = 0;
	protected float labelTextSize = 0;
	protected float labelHeight = 0;
	protected float subLabelY = 0;
	protected int subAlpha = 76;
	protected int targetProgress = 0;
	protected int progress = 0;
	protected long totalSize = 0;
	protected int width = 0;
	protected int height = 0;
	protected int centerX = 0;
	protected int centerY = 0;
	protected int radius = 0;

	public abstract void update(float delta);

	public abstract void draw(Canvas canvas);

	public abstract int getStartColor();

	public abstract int getEndColor();

	/**
	 * Leaves cleanerView and paint null; only the one-argument constructor creates the paint.
	 */
	public CleanState() {

	}

	public CleanState(CleanerView cleanerView) {
		this.cleanerView = cleanerView;
		if (this.cleanerView == null) {
			throw new IllegalArgumentException("mCleanerView == null");
		}
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
	}

	public void resetProgress() {
		targetProgress = 0;
		progress = 0;
	}

	/**
	 * Must run before draw, since text sizes depend on radius; e.g. radius 100 puts the sub-label
	 * 30 px below center and fits "100.0MB" into 142.8 px.
	 */
	public void layout(int width, int height, int centerX, int centerY, int
			radius) {
		this.width = width;
		this.height = height;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		subLabelY = 0.3f * this.radius;
		sizeTextSize = measureDefaultSize();
	}

	/**
	 * Pads the label with a space on each side until it has at least 16 characters, or 9 when is
	 * is true, which caps its text size because measureText fits the padded string; e.g. "Clean"
	 * grows to 17 characters for 16. Its height is then measured at that size for vertical
	 * centering.
	 */
	protected void prepareLabel(boolean is) {
		if (label == null) {
			label = "";
		}
		if (!is) {
			while (label.length() < 16) {
				label = " " + label + " ";
			}
		} else {
			while (label.length() < 9) {
				label = " " + label + " ";
			}
		}

		Paint paint = new Paint();
		labelTextSize = this.measureText(label);
		paint.setTextSize(labelTextSize);
		paint.getTextBounds(label, 0, label.length(), textBounds);
		labelHeight = textBounds.height();
	}


	public void setTargetProgress(int targetProgress) {
		this.targetProgress = targetProgress;
	}

	public int getProgress() {
		return this.progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Moves progress one unit toward targetProgress per call and notifies the listener only when
	 * the value changed.
	 */
	protected void stepProgress() {
		int progress = this.progress;
		if (this.progress < targetProgress) {
			this.progress++;
		}
		if (this.progress > targetProgress) {
			this.progress--;
		}
		if (listener != null && this.progress != progress) {
			listener.onProgress(this.progress);
		}
	}

	/**
	 * Adds speed and clamps at the target, e.g. 98 with speed 5 and target 100 gives 100; progress
	 * above the target snaps straight down to it.
	 */
	protected void advanceProgress(final int speed) {
		int progress = this.progress;
		if (this.progress < targetProgress) {
			this.progress += speed;
		}
		if (this.progress > targetProgress) {
			this.progress = targetProgress;
		}
		if (listener != null && this.progress != progress) {
			listener.onProgress(this.progress);
		}
	}

	public interface ProgressListener {
		public void onProgress(int progress);
	}

	protected void drawBackground(Canvas canvas, int firstColor, int
			secondColor, float progress) {
		int color = blendColor(firstColor, secondColor, progress);
		paint.setColor(color);
		canvas.drawRect(0, 0, width, height, paint);
	}

	protected void drawCleanerView(Canvas canvas) {
		if (cleanerView.ringView != null) {
			cleanerView.ringView.draw(canvas);
		}
	}

	/**
	 * Draws the blended fill, then white over it with opacity 255 times cleanerView.scaleX, e.g.
	 * scaleX 0.5 gives alpha 127.
	 */
	protected void drawCircleRing(Canvas canvas, int firstColor, int
			secondColor, float progress) {
		if (canvas != null) {
			int alpha = (int) (255 * cleanerView.scaleX);
			int blendColor = blendColor(firstColor, secondColor, progress);
			paint.setColor(blendColor);
			canvas.drawCircle(centerX, centerY, radius, paint);

			paint.setColor(Color.WHITE);
			paint.setAlpha(alpha);
			canvas.drawCircle(centerX, centerY, radius, paint);

		}
	}

	protected void drawRingCut(Canvas canvas, int firstColor, int secondColor,
							float progress) {
		// The offscreen layer makes the DST_OUT rectangle erase only the circle drawn here, not
		// what is already on the canvas.
		int saveLayer = canvas.saveLayer(0, 0, width, height, null, Canvas
				.ALL_SAVE_FLAG);
		{
			int blendColor = blendColor(firstColor, secondColor, progress);
			paint.setColor(blendColor);
			canvas.drawCircle(centerX, centerY, radius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			{
				paint.setColor(Color.BLACK);
				// Erases from the circle's top down to yc, leaving the lower part; e.g. centerY
				// 200, radius 100, progress 0.25 give yc 250, so the bottom quarter remains, and
				// progress 1 erases nothing.
				int yc = (int) (centerY + radius - radius * 2 * progress);
				textBounds.set(0, centerY - radius, width, yc);
				canvas.drawRect(textBounds, paint);
			}
			// Clearing the xfermode keeps later draws with the shared paint from erasing.
			paint.setXfermode(null);
		}
		canvas.restoreToCount(saveLayer);
	}

	protected void drawDot(Canvas canvas, int firstColor, int secondColor,
							float progress) {
		int blendColor = blendColor(firstColor, secondColor, progress);
		paint.setColor(blendColor);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	protected void drawLabel(Canvas canvas) {
		paint.setColor(Color.WHITE);
		paint.setTextSize(labelTextSize);
		float x = (width - paint.measureText(label)) * .5F;
		// Baseline half the text height below center so the glyphs sit vertically centered.
		float y = centerY + labelHeight * .5F;
		canvas.drawText(label, x, y, paint);
	}

	protected void drawSubLabel(Canvas canvas) {
		paint.setColor(Color.WHITE);
		paint.setAlpha(subAlpha);
		paint.setTextSize(labelTextSize);
		float x = (width - paint.measureText(label)) * .5F;
		float y = centerY + subLabelY;
		canvas.drawText(label, x, y, paint);
	}

	protected void drawSize(Canvas canvas, float progress) {
		paint.setColor(Color.WHITE);
		paint.setTextSize(sizeTextSize);
		// Shows a fraction of totalSize, e.g. 0.25 of 200 MB shows 50 MB; the baseline at centerY
		// puts it just above the center.
		long readSize = (long) (progress * totalSize);
		sizeText = SystemUtils.formatSize(readSize);
		float x = (width - paint.measureText(sizeText)) * .5F;
		float y = centerY;
		canvas.drawText(sizeText, x, y, paint);
	}

	protected float measureDefaultSize() {
		String testSize = "100.0MB";
		return measureTextSize(testSize, 0.714f * radius * 2.0f);
	}

	protected float measureText(String text) {
		return measureTextSize(text, 0.714f * radius * 2.0f);
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}


	/**
	 * Grows the size from 9 in whole steps until the text is wider than textWidth and returns the
	 * last size that fit, or 8 if size 9 is already too wide.
	 */
	public float measureTextSize(String text, float textWidth) {
		float textSize = 9;
		Paint paint = new Paint();
		while (true) {
			paint.setTextSize(textSize);
			if (paint.measureText(text) > textWidth) {
				return textSize - 1;
			}
			textSize += 1;
		}
	}

	protected float getProgressRatio() {
		float n = progress * 0.01f;
		n = (n < 0) ? 0 : n;
		n = (n > 1) ? 1 : n;
		return n;
	}

	/**
	 * Interpolates each RGB channel linearly and returns an opaque color; e.g. COLOR_GREEN to
	 * COLOR_RED at 0.5 gives (96, 92, 55).
	 */
	protected int blendColor(int firstColor, int secondColor, float progress) {

		float n = progress;
		n = (n < 0) ? 0 : n;
		n = (n > 1) ? 1 : n;

		int red1 = Color.red(firstColor);
		int red2 = Color.red(secondColor);

		int green1 = Color.green(firstColor);
		int green2 = Color.green(secondColor);

		int blue1 = Color.blue(firstColor);
		int blue2 = Color.blue(secondColor);

		int red = (int) (red1 + ((red2 - red1) * n));
		int green = (int) (green1 + ((green2 - green1) * n));
		int blue = (int) (blue1 + ((blue2 - blue1) * n));

		return Color.rgb(red, green, blue);
	}

	public void setLabel(String text) {
		label = text;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	private ProgressListener listener = null;

}
