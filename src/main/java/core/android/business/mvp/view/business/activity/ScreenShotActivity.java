/*
 * Shows a swipeable pager of screenshot images with a row of dot indicators beneath it. start
 * collects the picture URL of every sub-item of a VSCommonItem into intent extras. onCreate reads
 * them back and builds the pager at the chosen index, with page-change and image-click listeners
 * attached. updateIndicators marks the current page's dot with the large drawable.
 */
package core.android.business.mvp.view.business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import core.android.business.data.base.VSCommonItem;
import core.android.business.DrawableRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.feature.tracking.ActionTracker;

import java.util.ArrayList;
import java.util.List;

public class ScreenShotActivity extends Activity {
    // Launch...

    public static void start(Context context, VSCommonItem item, int selected) {
        // The event is tracked before any check. Nothing is launched when the item or its
        // sub-items are missing, or when selected is not below the number of sub-items.
        ActionTracker.trackEvent(context, "P000D3", null);
        if (item == null || item.items == null || item.items.length <= selected) return;
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < item.items.length; i++) {
            urls.add(item.items[i].picture);
        }
        Intent intent = new Intent(context, ScreenShotActivity.class);
        intent.putStringArrayListExtra("extra_screenshot", urls);
        intent.putExtra("extra_screenshot_index", selected);
        context.startActivity(intent);
    }

    // ViewPager ...
    public ImageView[] indicatorViews;

    public void setupPager(List<String> images, int index) {
        if (images == null) return;

        int count = images.size();
        indicatorViews = new ImageView[count];

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Dot size in pixels is 320 dp of width split into 1.5 slots per image, capped at 20,
        // minus 2. At density 2 with 5 images, 640 / 7.5 is about 85, so the cap gives 18 px and a
        // margin of 4. At density 1 with 30 images, 320 / 45 truncates to 7, giving 5 px and a
        // margin of 1.
        float width = dm.density * 320.0F;
        int size = (int) Math.min(width / (count * 1.5), 20.0) - 2;
        // One LayoutParams object is shared by every dot, so all dots get the same size and
        // margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        int margin = size / 4;
        layoutParams.setMargins(margin, 0, margin, 0);

        ViewGroup viewGroup = (ViewGroup) findViewById(IdRes.viewpager_indicator);
        for (int i = 0; i < count; i++) {
            ImageView indicatorView = new ImageView(this);
            indicatorView.setLayoutParams(layoutParams);
            indicatorView.setBackgroundResource(DrawableRes.small_shot);
            indicatorViews[i] = indicatorView;
            viewGroup.addView(indicatorViews[i]);
        }
        ViewPager viewPager = (ViewPager) findViewById(IdRes.viewpager);
        ScreenShotPagerAdapter adapter = new ScreenShotPagerAdapter(this, images,
                new ImageClickListener(this));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        // The pager and the dots are both set to the requested index, so they agree before any
        // swipe.
        viewPager.setCurrentItem(index);
        updateIndicators(indicatorViews, index);
    }

    public void updateIndicators(View[] indicators, int selected) {
        if (indicators == null) return;
        for (int i = 0; i < indicators.length; i++) {
            // Only the selected position gets the large drawable, and every other dot is reset to
            // small, so each call fully replaces the previous state.
            if (i == selected) {
                indicators[i].setBackgroundResource(DrawableRes.big_shot);
            } else {
                indicators[i].setBackgroundResource(DrawableRes.small_shot);
            }
        }
    }

    // Activity methods ...
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_screen_shot);

        Intent intent = getIntent();
        if (intent == null) finish();

        ArrayList<String> images = intent.getStringArrayListExtra("extra_screenshot");
        int selected = intent.getIntExtra("extra_screenshot_index", 0);
        setupPager(images, selected);
    }
}
