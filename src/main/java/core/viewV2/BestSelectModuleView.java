/*
 * Shows two feature tiles from an inflated layout, each with a background image and a title.
 * create attaches one click listener to both tiles. bindData fills titles and images from the
 * first two child items, and setTags stores those children on the tiles for the click handler to
 * read.
 */
package core.viewV2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;

public class BestSelectModuleView extends FrameLayout implements BindableView {
    private FrameLayout[] featureContainers = null;
    private ImageView[] featureBackgrounds = null;
    private TextView[] featureTitles = null;

    public BestSelectModuleView(Context context) {
        super(context);
        initViews();
    }

    public BestSelectModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Applies the same listener to both tile containers; which tile was clicked is left to the tag
     * set by setTags.
     */
    public static BestSelectModuleView create(Context context, OnClickListener clickListener) {
        BestSelectModuleView view = new BestSelectModuleView(context);
        if (view.featureContainers != null) {
            for (int i = 0; i < view.featureContainers.length; i++) {
                view.featureContainers[i].setOnClickListener(clickListener);
            }
        }
        return view;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_bestselect_module_view, this);
        // The view sets its own match-width, wrap-height params, which a parent may replace when
        // adding it.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        featureContainers = new FrameLayout[2];
        featureBackgrounds = new ImageView[2];
        featureTitles = new TextView[2];

        featureContainers[0] = (FrameLayout) findViewById(R.id.feature_1);
        featureContainers[1] = (FrameLayout) findViewById(R.id.feature_2);
        featureBackgrounds[0] = (ImageView) featureContainers[0].findViewById(R.id.category_feature_background);
        featureBackgrounds[1] = (ImageView) featureContainers[1].findViewById(R.id.category_feature_background);
        featureBackgrounds[0].setScaleType(ImageView.ScaleType.FIT_XY);
        featureBackgrounds[1].setScaleType(ImageView.ScaleType.FIT_XY);
        // Built-in drawables show until bindData loads a remote image over them.
        featureBackgrounds[0].setImageResource(R.drawable.feature_1);
        featureBackgrounds[1].setImageResource(R.drawable.feature_2);

        featureTitles[0] = (TextView) featureContainers[0].findViewById(R.id.category_feature_title);
        featureTitles[1] = (TextView) featureContainers[1].findViewById(R.id.category_feature_title);
    }

    @Override
    public void bindData(Object data) {
        VSCommonItem item = (VSCommonItem) data;
        // Binds at most two children and stops early when the item, its children or the array run
        // out. Tiles beyond the available children keep their earlier text and image.
        for (int i = 0; item != null && item.items != null && i < item.items.length && i < 2; i++) {
            featureTitles[i].setText(item.items[i].title);
            String str = item.items[i].icon;
            // A null or whitespace-only icon skips the load, so the tile keeps its current
            // background.
            if (str != null && !TextUtils.equals(str.trim(), "")) {
                Glide.with(getContext()).load(str).dontAnimate().into(featureBackgrounds[i]);
            }
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(Object tag) {
        VSCommonItem item = (VSCommonItem) tag;
        // Mirrors bindData's bounds, so tile i is tagged with the same child whose title it shows.
        for (int i = 0; item != null && item.items != null && i < item.items.length && i < 2; i++) {
            featureContainers[i].setTag(R.id.tag_info, item.items[i]);
        }
    }
}
