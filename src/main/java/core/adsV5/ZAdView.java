/*
 * Hosts one ad view inside an inflated layout that also holds a close button, and can forward
 * clicks into that ad. loadAd asks AdManager2 for an ad view by id, hides the whole frame when
 * none comes back, and wires the close button to notify the listener and store false under the
 * ADS_IS_SHOW preference. bind installs a listener that swaps the content for an empty
 * placeholder, then loads the ad whose id is the item's jump_css.
 */
package core.adsV5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.preference.VSPref;

import ad.sdk.AdManager2;

public class ZAdView extends FrameLayout implements BindableView {
    private static final String TAG = ZAdView.class.getSimpleName();
    private OnClosedListener closeListener;
    private FrameLayout adContainer;
    private ImageView closeButton;
    private View adView;

    public ZAdView(Context context) {
        this(context, null);
    }

    public ZAdView(Context context, AttributeSet attrs) {
        // The frame itself is created with the application context, while its layout is inflated
        // with the context passed in.
        super(context.getApplicationContext(), attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.adview_close_layout, this, true);
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.margin_1dp);
        setPadding(padding, paddingTop, padding, 0);
        adContainer = (FrameLayout) findViewById(R.id.ads_container);
        closeButton = (ImageView) findViewById(R.id.ad_close_view);
    }

    @Override
    public boolean performClick() {
        // With no ad loaded, or after clearAd, the click is reported as not handled.
        if (adView == null) {
            return false;
        }
        return performClickDeep(adView);
    }

    /**
     * Walks down the chain of first children: an empty group counts as handled, and a first child
     * that handles the click ends the walk with true. Otherwise it descends into that child, then
     * clicks the view itself and returns that result.
     */
    public boolean performClickDeep(View view) {

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int count = parent.getChildCount();
            if (count == 0) {
                return true;
            }
            View firstChild = parent.getChildAt(0);
            if (firstChild.performClick()) {
                return true;
            }
            performClickDeep(firstChild);
        }
        return view.performClick();
    }

    public void loadAd(int devId) {
        // Each call replaces any earlier ad view in the container.
        adContainer.removeAllViews();
        adView = AdManager2.getInstance().getAdView(getContext().getApplicationContext(), devId);
        if (adView == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The close handler is attached only when an ad view exists.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        closeListener.onClosed();
                    }
                    VSPref.set(getContext(), "ADS_IS_SHOW", false);
                }
            });
            adContainer.addView(adView);
        }
    }

    public void clearAd() {
        // Empties this frame of all its children, the inflated layout included, and forgets the ad
        // view so performClick returns false.
        closeButton.setOnClickListener(null);
        removeAllViews();
        adView = null;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closeListener = listener;
    }

    @Override
    public void bind(Object item) {
        // Throws ClassCastException unless the item is a VSCommonItem.
        final VSCommonItem detail_item = (VSCommonItem) item;
        setOnClosedListener(new OnClosedListener() {
            @Override
            public void onClosed() {
                ZAdView.this.removeAllViews();
                View view = new View(getContext());
                addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        loadAd(detail_item.jump_css);
    }

    @Override
    public void recycle() {

    }

    @Override
    public void setTags(Object tags) {

    }

    public interface OnClosedListener {
        void onClosed();
    }
}
