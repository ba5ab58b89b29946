/*
 * Stacks a MediaView from the Facebook ads library, which starts hidden, under a center-cropped
 * ImageView in one relative layout.
 */
package com.cyrevo.adsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.MediaView;

public class CoverImageView extends RelativeLayout {

	private Context context;

	private MediaView mediaView;

	private ImageView imageView;

	public CoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();

	}

	private void initialize() {
		mediaView = new MediaView(context);
		mediaView.setVisibility(GONE);
		addView(mediaView);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Added last, so the image draws above the media view when both are visible.
		addView(imageView);
	}

}
