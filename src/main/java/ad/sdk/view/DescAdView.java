package ad.sdk.view;

import android.content.Context;

/**
 * A list row: icon, title and description.
 */
public class DescAdView extends NativeItemView {
    public DescAdView(Context context) {
        super(context, 48, 14, true);
    }

    public void bind(Context context, String iconUrl, String title, String description) {
        bindItem(context, iconUrl, title, description);
    }
}
