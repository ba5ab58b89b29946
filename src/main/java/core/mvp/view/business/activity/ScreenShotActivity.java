/*
 * Full-screen screenshot viewer. start collects the picture URLs of a VSCommonItem's items and the
 * chosen index into an intent, and onCreate reads them back. setupPager builds one dot indicator
 * per picture plus a ViewPager. The pager's adapter reuses ImageViews from a pool and loads each
 * URL with Glide through RotateTransformation, which rotates landscape bitmaps by 90 degrees. Page
 * changes call highlightIndicator so only the current page's dot uses the large drawable, and
 * tapping any image closes the viewer.
 */
package core.mvp.view.business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.pager.ObjectPool;

import java.util.ArrayList;
import java.util.List;

public class ScreenShotActivity extends Activity {

	public ImageView[] indicators;

	public static void start(Context context, VSCommonItem selectedPatch, int position) {
		// The event is sent before the checks, so it is reported even when the guard below returns
		// without opening the viewer.
		EventReporter.sendEvent(context, "P000D3", null);
		// With 3 items, positions 0 to 2 open the viewer and position 3 or higher returns here.
		if (selectedPatch == null || selectedPatch.items == null || selectedPatch.items.length <= position) {
			return;
		}
		ArrayList<String> screenshots = new ArrayList<String>();
		for (int i = 0; i < selectedPatch.items.length; i++) {
			screenshots.add(selectedPatch.items[i].picture);
		}
		Intent intent = new Intent(context, ScreenShotActivity.class);
		intent.putStringArrayListExtra("extra_screenshot", screenshots);
		intent.putExtra("extra_screenshot_index", position);
		context.startActivity(intent);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_shot);

		Intent intent = getIntent();
		if (intent == null) {
			this.finish();
		}

		ArrayList<String> pictures = intent.getStringArrayListExtra("extra_screenshot");
		int index = intent.getIntExtra("extra_screenshot_index", 0);
		setupPager(pictures, index);
	}

	public void setupPager(List<String> pictures, int index) {
		if (pictures == null) {
			return;
		}
		int size = pictures.size();
		indicators = new ImageView[size];
		float density = getResources().getDisplayMetrics().density;
		// Dot side in pixels: 320 dp divided by size times 1.5, capped at 20, then minus 2. At
		// density 2 with 5 dots, 640 / 7.5 = 85.3 is capped to 20, giving 18 px and a 4 px gap.
		// With 50 dots, 640 / 75 = 8.53 truncates to 8, giving 6 px and a 1 px gap.
		int layoutSideLen = (int) Math.min(((320 * density) / (size * 1.5)), 20) - 2;
		int gap = layoutSideLen / 4;
		// One params object is shared by every indicator view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutSideLen, layoutSideLen);
		params.setMargins(gap, 0, gap, 0);
		ViewGroup container = (ViewGroup) findViewById(R.id.viewpager_indicator);
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(R.drawable.small_shot);
			indicators[i] = imageView;
			container.addView(indicators[i]);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new ImagePagerAdapter(this, pictures, new View.OnClickListener() {
			@Override public void onClick(View v) {
				ScreenShotActivity.this.finish();
			}
		}));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrollStateChanged(int arg0) {
			}

			@Override public void onPageSelected(int arg0) {
				highlightIndicator(indicators, arg0);
			}

			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
		pager.setCurrentItem(index);

		// The starting dot is set directly rather than left to the page listener to report the
		// initial page.
		highlightIndicator(indicators, index);
	}

	/**
	 * An index outside the array leaves every dot small.
	 */
	public void highlightIndicator(View[] views, int index) {
		if (views == null) {
			return;
		}
		for (int i = 0; i < views.length; i++) {
			if (i == index) {
				views[i].setBackgroundResource(R.drawable.big_shot);
			} else {
				views[i].setBackgroundResource(R.drawable.small_shot);
			}
		}
	}

	private static class ImagePagerAdapter extends PagerAdapter {

		private Context context;
		private List<String> pictures;
		private BitmapTransformation transformation;
		private View.OnClickListener clickListener;

		public ImagePagerAdapter(Context context, List<String> pictures, View.OnClickListener clickListener) {
			this.context = context;
			this.pictures = pictures;
			this.clickListener = clickListener;
			transformation = new RotateTransformation(this.context.getApplicationContext());
		}

		@Override public int getCount() {
			return pictures == null ? 0 : pictures.size();
		}

		@Override public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		private ObjectPool<ImageView> viewPool = new ObjectPool<ImageView>(new ObjectPool.Factory() {
			@Override public Object create() {
				return createView();
			}

			public ImageView createView() {
				return new ImageView(context);
			}
		}, 10);

		@Override public Object instantiateItem(ViewGroup container, int position) {
			// Views come from the pool and go back to it in destroyItem before they are detached
			// from the container.
			ImageView image = viewPool.acquire();
			String url = pictures.get(position);

			// The same transformation instance is applied to every page.
			Glide.with(context).load(url).asBitmap().transform(new BitmapTransformation[] {transformation}).into(image);

			container.addView(image);

			if (clickListener != null) {
				image.setOnClickListener(clickListener);
			}
			return image;
		}

		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			viewPool.release(view);
			container.removeView(view);
		}
	}

	private static class RotateTransformation extends BitmapTransformation {

		public RotateTransformation(Context context) {
			super(context);
		}

		@Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			// Only landscape bitmaps are rotated: a 1280x720 source becomes 720x1280, while a
			// portrait or square one is returned unchanged; outWidth and outHeight are not used.
			if (toTransform.getWidth() > toTransform.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				Bitmap rotatedBitmap = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
				// The source bitmap stays Glide's: Glide returns it to its pool once the rotated
				// copy replaces it.
				toTransform = rotatedBitmap;
			}
			return toTransform;
		}

		/**
		 * Glide 3 includes this id in the cache key of transformed results, so a change to
		 * transform needs a new id, or older cached bitmaps may be reused.
		 */
		@Override public String getId() {
			return "MyTransformation Id";
		}
	}
}
