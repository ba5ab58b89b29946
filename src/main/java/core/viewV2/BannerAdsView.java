/*
 * A SimilarAppsView built with the fixed arguments 3 and 3, whose create factory sets the given
 * listener as the click handler of the whole view.
 */
package core.viewV2;

import android.content.Context;
import android.view.View;

import hugo.weaving.DebugLog;

public class BannerAdsView extends SimilarAppsView {
    @DebugLog
    public BannerAdsView(Context context) {
        super(context, 3, 3);
    }

    @DebugLog
    public static BannerAdsView create(Context context, View.OnClickListener listener) {
        BannerAdsView item = new BannerAdsView(context);
        item.setOnClickListener(listener);
        return item;
    }
}
