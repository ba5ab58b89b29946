/*
 * Hosts one ad view inside an inflated layout that also holds a close button image. bindData reads
 * the jump type from a VSCommonItem, and loadAd asks the AdLoader singleton for a matching view
 * and places it in the container. removeAd detaches the close handler and clears the frame.
 */
package core.android.business.adsV2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import core.android.business.DimenRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.global.Logger;
import core.android.business.mvp.viewhelper.ViewHelper;

public class AdView extends FrameLayout implements ViewHelper {

	private static final String TAG = AdView.class.getSimpleName();

	private ImageView closeView;

	private FrameLayout adContainer;

	private View loadedView;

	int type = -1;

	ClosedListener closedListener;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		// The frame itself is built on the application context, while initView inflates its layout
		// with the context passed in.
		super(context.getApplicationContext(), attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// attachToRoot is true, so the inflated layout becomes a child of this frame and the
		// findViewById calls below can find the container and the close view in it.
		layoutInflater.inflate(LayoutRes.adview_close_layout, this, true);
		int paddingLeftRight = getResources().getDimensionPixelSize(
				DimenRes.margin_10dp);
		int paddingTop = getResources().getDimensionPixelSize(
				DimenRes.margin_1dp);
		int paddingBottom = 0;
		setPadding(paddingLeftRight, paddingTop, paddingLeftRight,
				paddingBottom);
		adContainer = (FrameLayout) findViewById(IdRes.ads_container);
		closeView = (ImageView) findViewById(IdRes.ad_close_view);
	}

	public void removeAd() {
		closeView.setOnClickListener(null);
		// Removes every child of this frame, including the inflated layout that holds closeView
		// and adContainer, not only the loaded ad.
		removeAllViews();
		loadedView = null;
	}

	public void loadAd(int jump_css) {
		this.type = jump_css;
		loadedView = AdLoader.getInstance().loadView(getContext(), this, jump_css);
		// With no view from the loader, the method returns before attaching a close click handler,
		// and the container keeps whatever it already held.
		if (loadedView == null) {
			Logger.log(TAG, "AdView.loadView == null");
			return;
		}
		closeView.setOnClickListener(new CloseClickListener(this));
		android.widget.FrameLayout.LayoutParams contentLayoutParams = new android.widget.FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		loadedView.setLayoutParams(contentLayoutParams);
		// A view can have only one parent, so the ad is detached from any earlier parent first;
		// otherwise addView throws IllegalStateException.
		ViewGroup viewGroup = (ViewGroup) loadedView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(loadedView);
		}
		adContainer.addView(loadedView);
	}

	@Override
	public void bindData(Object tag) {
		// The tag must be a VSCommonItem; any other object throws ClassCastException here.
		VSCommonItem commonItem = (VSCommonItem) tag;
		setType(commonItem.jump_css);
		setOnClosedListener(new AdClosedListener(this));
		loadAd(commonItem.jump_css);
	}

	@Override
	public void setTags(Object tag) {
	}

	@Override
	public void release() {
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setOnClosedListener(ClosedListener closedListener) {
		this.closedListener = closedListener;
	}

}
