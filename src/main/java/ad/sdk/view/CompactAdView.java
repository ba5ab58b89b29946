package ad.sdk.view;

import android.content.Context;

/**
 * A one-line row: small icon and title.
 */
public class CompactAdView extends NativeItemView {
    public CompactAdView(Context context) {
        super(context, 32, 14, false);
    }

    public void bind(Context context, String iconUrl, String title) {
        bindItem(context, iconUrl, title, null);
    }
}
