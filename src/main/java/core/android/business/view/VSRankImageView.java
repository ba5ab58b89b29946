package core.android.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import core.android.business.IdRes;

/**
 * FrameLayout that stacks a rank badge and the main image in the same frame.
 */
public class VSRankImageView extends FrameLayout {

    public ImageView rankBadge;
    public VSImageView mainImage;

    public VSRankImageView(Context context) {
        super(context);
        initViews(context);
    }

    public VSRankImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        rankBadge = new ImageView(context);
        rankBadge.setId(IdRes.rank_badge_imageview);
        // The badge starts hidden; callers show it through the public field.
        rankBadge.setVisibility(GONE);
        rankBadge.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(rankBadge);

        mainImage = new VSImageView(context);
        // Added after the badge, so the main image is drawn on top of it wherever they overlap.
        addView(mainImage);
    }
}
