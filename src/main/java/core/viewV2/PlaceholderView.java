/*
 * A SimilarAppsView built with the fixed arguments 6 and 3.
 */
package core.viewV2;

import android.content.Context;

import hugo.weaving.DebugLog;

public class PlaceholderView extends SimilarAppsView {
    @DebugLog
    public PlaceholderView(Context context) {
        super(context, 6, 3);
    }
}
