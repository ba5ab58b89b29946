/*
 * Shows a user avatar loaded through Universal Image Loader, with an optional badge image laid
 * over it. The constructor inflates the layout, looks up the two image views and hides the badge.
 * displayAvatar then starts the image load and picks the badge from an integer type: 0 hides it,
 * and 1 or 2 choose one of two broadcaster icons.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.support.percent.PercentFrameLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.taldelor.vshow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CustomAvatarView extends PercentFrameLayout {

	private ImageView avatarView;
	private ImageView typeView;

	public CustomAvatarView(Context context) {
		this(context, null);
	}

	public CustomAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ll_view_custom_avatar, this, true);
		avatarView = (ImageView) findViewById(R.id.ic_avatar);
		typeView = (ImageView) findViewById(R.id.ic_type);
		setType(0);
	}

	public void displayAvatar(String url, int broCertType, DisplayImageOptions broCertLevel, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, avatarView, broCertLevel, listener);
		setType(broCertType);
	}

	/**
	 * Any value other than 0, 1 or 2 matches no case and leaves the badge exactly as the previous
	 * call set it.
	 */
	public void setType(int type) {
		switch(type) {
		case 0:
			typeView.setVisibility(GONE);
			break;
		case 1:
			typeView.setVisibility(VISIBLE);
			typeView.setImageResource(R.mipmap.ll_ic_certificated_broadcaster);
			break;
		case 2:
			typeView.setVisibility(VISIBLE);
			typeView.setImageResource(R.mipmap.ll_ic_excellent_broadcaster);
			break;
		}
	}
}
