/*
 * Draws a status icon tinted to the button color and scaled into the padded bounds, and adds a
 * progress arc only while the status is 2. setStatus reloads the icon and redraws, and setPercent
 * always forces status 2. Icons are decoded once and shared between all instances through a static
 * cache.
 */
package core.view.downloadbtn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.View;

import com.vshare.market.R;

import hugo.weaving.DebugLog;

public class DownloadCircleView extends View {
	private final RectF arcRect = new RectF();
	private final Rect srcRect = new Rect();
	private int status;
	private float percent;
	private Paint strokePaint;
	private Paint fillPaint;
	private Bitmap bitmap = null;
	private float strokeInset;
	private PorterDuffColorFilter colorFilter = null;
	/**
	 * Shared across instances and keyed by drawable id; with LruCache's default sizing each entry
	 * counts as one, so 10 slots hold all 8 icons used below.
	 */
	private static LruCache<Integer, Bitmap> cache = new LruCache<>(10);

	@DebugLog
	public DownloadCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		strokePaint = new Paint();
		strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.default_button_color));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setFilterBitmap(true);

		fillPaint = new Paint();

		float density = getResources().getDisplayMetrics().density;
		// The 3dp stroke and 2dp inset scale with density, e.g. density 2 gives a 6px stroke on a
		// path 4px in from each edge.
		strokePaint.setStrokeWidth(3.0f * density);
		strokeInset = density * 2.0f;

		percent = 0f;

	}

	public DownloadCircleView(Context context) {
		this(context, null);
	}

	private Bitmap loadBitmap(int id) {
		Bitmap bm = cache.get(id);
		if (bm == null) {
			bm = BitmapFactory.decodeResource(getResources(), id);
			cache.put(id, bm);
		}
		return bm;
	}

	/**
	 * Any percent update forces status 2, which both picks the pause icon and turns on the arc in
	 * onDraw.
	 */
	public void setPercent(float percent) {
		this.percent = percent;
		setStatus(2);
	}

	public void setStatus(int status) {
		this.status = status;
		refreshBitmap();
		invalidate();
	}

	/**
	 * A color of 0 falls back to the default button color. SRC_IN recolors only the icon's opaque
	 * pixels, and the stroke gets the same color so the arc matches the icon.
	 */
	public void setColorFilter(int color) {
		if(color==0){
			color=ContextCompat.getColor(getContext(), R.color.default_button_color);
		}
		strokePaint.setColor(color);
		colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
		fillPaint.setColorFilter(colorFilter);
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setFilterBitmap(true);

	}
	public void refreshBitmap() {
		// Resets the tint to the default color on every status change, so a color set earlier
		// through setColorFilter lasts only until the next setStatus.
		setColorFilter(ContextCompat.getColor(getContext(), R.color.default_button_color));
		// 根据当前状态选择显示的图标
		switch (status) {
			case 0:
				bitmap = loadBitmap(R.drawable.download_normal);
				break;
			case 1:
				bitmap = loadBitmap(R.drawable.download_pause);
				break;
			case 2:
				bitmap = loadBitmap(R.drawable.download_pause);
				break;
			case 3:
				bitmap = loadBitmap(R.drawable.download_continue);
				break;
			case 4:
				bitmap = loadBitmap(R.drawable.download_retry);
				break;
			case 5:
				bitmap = loadBitmap(R.drawable.download_install);
				break;

			case 7:
				bitmap = loadBitmap(R.drawable.download_installing);
				// Only this case changes clickability, and nothing in this class sets it back to
				// true.
				setClickable(false);
				break;
			case 6:
				bitmap = loadBitmap(R.drawable.download_open);
				break;
			case 8:
				bitmap = loadBitmap(R.drawable.download_update);
				break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size comes only from the dimension resource, whatever the parent's measure spec
		// allows.
		int size = getResources().getDimensionPixelSize(R.dimen.circle_download_button);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Right and bottom reuse the left and top padding, so the insets are symmetric, e.g. width
		// 48 with padding 4 gives 4..44.
		srcRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingLeft(), getHeight() - getPaddingTop());
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, srcRect, fillPaint);
		}

		// 下载进度状态时绘制进度圆弧
		if (status == 2) {
			arcRect.set(strokeInset, strokeInset, getWidth() - strokeInset, getHeight() - strokeInset);
			// Starts at the top (-90 degrees) and sweeps clockwise 3.6 degrees per percent, e.g.
			// 50 gives 180 degrees.
			canvas.drawArc(arcRect, -90.0f, 3.6f * percent, false, strokePaint);
		}

	}

}
