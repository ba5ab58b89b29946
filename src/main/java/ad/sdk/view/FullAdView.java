package ad.sdk.view;

import android.content.Context;

/**
 * A feed card: large icon, title and description.
 */
public class FullAdView extends NativeItemView {
    public FullAdView(Context context) {
        super(context, 64, 16, true);
    }

    public void bind(Context context, String iconUrl, String title, String description) {
        bindItem(context, iconUrl, title, description);
    }
}
