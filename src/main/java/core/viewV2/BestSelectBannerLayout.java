/*
 * Stacks a section title above a banner-ads view and sends a single click listener to both the
 * title's more control and the banner.
 */
package core.viewV2;

import android.content.Context;
import android.view.View;

import hugo.weaving.DebugLog;

public class BestSelectBannerLayout extends StackViewGroup {
    private BestSelectAppsTitle titleView;
    private BannerAdsView bannerView;

    @DebugLog
    public BestSelectBannerLayout(Context context, View.OnClickListener onClickListener) {
        // titleView and bannerView must be assigned by createChildren before super returns. They
        // must keep no field initializers, because an initializer would run after super() and
        // reset them to null.
        super(context);
        titleView.more.setOnClickListener(onClickListener);
        bannerView.setOnClickListener(onClickListener);
    }

    @DebugLog
    public static BestSelectBannerLayout create(Context context, View.OnClickListener onClickListener) {
        return new BestSelectBannerLayout(context, onClickListener);
    }


    @Override
    protected View[] createChildren(Context context) {
        // Creates the two children, stores them in fields for the constructor, and returns them
        // title first.
        titleView = new BestSelectAppsTitle(context);
        bannerView = new BannerAdsView(context);

        return new View[]{
                titleView,
                bannerView,
        };
    }

}
