/*
 * Displays one picture URL full screen and closes when the picture is tapped. start passes the URL
 * as an extra. onCreate loads it into the image view with Glide after super.onCreate, which relies
 * on initViews having assigned pictureView by then.
 */
package core.mvp.view.business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.vshare.market.R;

import core.mvp.view.base.BaseActivity;

public class WallpaperDetailFullScreenActivity extends BaseActivity {

	private ImageView pictureView;

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, WallpaperDetailFullScreenActivity.class);
		intent.putExtra("url_medium", url);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. From
		// an Activity, the new screen joins the caller's task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String picture = getIntent().getExtras().getString("url_medium");
		pictureView.setScaleType(ScaleType.CENTER_INSIDE);
		Glide.with(this).load(picture).placeholder(R.color.load_color).centerCrop().crossFade().into(pictureView);
		pictureView.setOnClickListener(closeListener);
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_detail_fullscreen);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		pictureView = (ImageView) findViewById(R.id.pic_detail_fullscreen);
	}

	/**
	 * Tapping the picture finishes this activity, returning to the screen that started it.
	 */
	private OnClickListener closeListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};
}
