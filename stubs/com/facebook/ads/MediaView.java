// Stand-in for the Facebook Audience Network media view (com.facebook.ads.MediaView), which the
// ad SDK's CoverImageView holds; the network is not part of this build. A plain empty frame.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
