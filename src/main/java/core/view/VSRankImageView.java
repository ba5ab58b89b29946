package core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vshare.market.R;

public class VSRankImageView extends FrameLayout {
    public VSImageView image;
    public ImageView badge;

    public VSRankImageView(Context context) {
        super(context);
        initViews(context);
    }

    public VSRankImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The badge starts hidden; callers show it through the public field.
        badge = new ImageView(context);
        badge.setId(R.id.rank_badge_imageview);
        badge.setVisibility(View.GONE);
        badge.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(badge);

        // The image is inserted beneath the badge, so the badge is drawn on top of it within the frame.
        image = new VSImageView(context);
        addView(image, 0);
    }
}
