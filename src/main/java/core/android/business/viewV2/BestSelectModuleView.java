/*
 * A two-panel feature block inflated from a layout. Each panel is a container holding a background
 * image and a title. create attaches one click listener to both containers, and setTags stores the
 * matching child item on each container under tag_info. bindData writes the titles and loads each
 * child's icon URL with Glide over the bundled default images.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import core.android.business.DrawableRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.mvp.viewhelper.ViewHelper;

public class BestSelectModuleView extends FrameLayout implements ViewHelper {	
	private FrameLayout[] featureContainers = null;
    private ImageView[] backgrounds = null;
    private TextView[] titles = null;
	
	public BestSelectModuleView(Context context) {
		super(context);
		initViews();
	}
	
    public BestSelectModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

	public static BestSelectModuleView create(Context context, OnClickListener listener) {
	    BestSelectModuleView vi = new BestSelectModuleView(context);
	    for (int k = 0; vi.featureContainers!=null && k < vi.featureContainers.length; k++) {
	        vi.featureContainers[k].setOnClickListener(listener);
	    }
		
		return vi;
	}
	
	private void initViews() {
		LayoutInflater inflate = LayoutInflater.from(getContext());
		inflate.inflate(LayoutRes.item_bestselect_module_view, this);
		// The view sets match-parent params on itself.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Fixed at two slots to match the two container ids; bindData and setTags stop at k < 2.
		featureContainers = new FrameLayout[2];
        backgrounds = new ImageView[2];
        titles = new TextView[2];

        featureContainers[0] = (FrameLayout) findViewById(IdRes.feature_1);
		featureContainers[1] = (FrameLayout) findViewById(IdRes.feature_2);

		backgrounds[0] = (ImageView) featureContainers[0].findViewById(IdRes.category_feature_background);
        backgrounds[1] = (ImageView) featureContainers[1].findViewById(IdRes.category_feature_background);
		// FIT_XY stretches the image to fill the panel, ignoring its aspect ratio.
		backgrounds[0].setScaleType(ImageView.ScaleType.FIT_XY);
		backgrounds[1].setScaleType(ImageView.ScaleType.FIT_XY);
		// Default artwork stays until a URL is loaded into the panel.
		backgrounds[0].setImageResource(DrawableRes.feature_1);
		backgrounds[1].setImageResource(DrawableRes.feature_2);

        titles[0] = (TextView) featureContainers[0].findViewById(IdRes.category_feature_title);
        titles[1] = (TextView) featureContainers[1].findViewById(IdRes.category_feature_title);
	}

    @Override
    public void bindData(Object o) {
        VSCommonItem data = ((VSCommonItem) o);
        // The loop stops at null data, null items, the end of items or two entries, whichever
        // comes first. Extra items are ignored, and with fewer items the remaining panel keeps
        // what it had.
        for (int k = 0; data != null && data.items != null && k < data.items.length && k < 2; k++) {
            titles[k].setText(data.items[k].title);

            String imgUrl = data.items[k].icon;
            // Null, empty or whitespace-only URLs skip the load and leave the current image in
            // place.
            if (imgUrl!=null && !TextUtils.equals(imgUrl.trim(), "")) {
                Glide.with(getContext()).load(imgUrl).j().into(backgrounds[k]);
            }
        }
    }

    @Override
    public void clearTags() {
    }

    @Override
    public void setTags(Object o) {
        VSCommonItem data = ((VSCommonItem) o);
        for (int k = 0; data != null && data.items != null && k < data.items.length && k < 2; k++) {
            // Each container carries its own child item, so the shared listener can tell the two
            // panels apart.
            featureContainers[k].setTag(IdRes.tag_info, data.items[k]);
        }
    }
}
