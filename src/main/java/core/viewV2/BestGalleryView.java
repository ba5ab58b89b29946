/*
 * Shows a swipeable banner gallery whose height is a fixed fraction of its width, with one
 * indicator dot per picture along the bottom. setItems or bindData filters the incoming items down
 * to those with a picture and hands them to the inner adapter. The adapter builds pages from a
 * small pool of recycled layouts and maps each pager position back to an item by modulo. When more
 * than one picture is present, a weakly referenced Handler advances the pager every 3000 ms. The
 * page-change listener keeps the highlighted dot in step with the page, and pauses this timer
 * while the user drags.
 */
package core.viewV2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.feature.stats.StatEventStore;
import core.mvp.view.business.activity.AppActivity;
import core.mvp.view.business.activity.GameActivity;
import core.mvp.view.business.activity.HomeActivity;
import core.mvp.viewhelper.BindableView;
import core.mvp.viewhelper.ViewHelper;
import core.pager.InfinityPagerAdapter;
import core.view.VSImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BestGalleryView extends RelativeLayout implements BindableView {
    private ViewPager pager;
    private LinearLayout dotContainer;
    private GalleryAdapter adapter;
    /**
     * Used by onMeasure as height = width * aspectRatio. The three-argument constructor may
     * overwrite it; a value of zero or less is replaced with 0.3889 at measure time.
     */
    public float aspectRatio = 0.5028f;// height / width
    /**
     * Grown only when a larger item count arrives and otherwise reused, so it can be longer than
     * the current number of dots. Unused slots stay null or keep old views, which setAnimationDot
     * skips or still paints.
     */
    private ImageView dots[];
    private boolean autoScrolling = false;
    /**
     * Set by setItems and read by resumeAutoScroll, so resuming after a drag restarts the timer
     * only for galleries with two or more pictures.
     */
    boolean hasMultipleItems = false;
    /**
     * Holds the view only weakly, so delayed scroll messages still queued do not keep a detached
     * gallery reachable.
     */
    private GalleryHandler handler = new GalleryHandler(this);

    public BestGalleryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public BestGalleryView(Context context) {
        this(context, null);
    }

    /**
     * Goes through the two-argument constructor first so the pager and dots exist before the
     * custom ratio is stored.
     */
    public BestGalleryView(Context context, float aspectRatio) {
        this(context, null);
        this.aspectRatio = aspectRatio;
    }

    /**
     * Children are added pager first, then dots, so the dot row is drawn on top of the pages. The
     * adapter starts with no data and no click listener until setItems supplies them.
     */
    private void init(Context context) {
        pager = new ViewPager(context);
        pager.setFadingEdgeLength(0);
        pager.setSoundEffectsEnabled(false);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        dotContainer = new LinearLayout(context);
        dotContainer.setOrientation(LinearLayout.HORIZONTAL);
        dotContainer.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        dotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dotParams.bottomMargin = getResources().getDimensionPixelSize(
                R.dimen.margin_bottom_dot);
        addView(dotContainer, dotParams);

        adapter = new GalleryAdapter(context, null, null);
        pager.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSpecSize(widthMeasureSpec);
        // An UNSPECIFIED width spec resolves to -1, for example inside a horizontal scroller. The
        // full screen width is then used instead of a zero-sized banner.
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if (aspectRatio <= 0) {
            aspectRatio = 0.3889f;
        }
        int height = (int) (width * aspectRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Returns the spec's size for EXACTLY and AT_MOST, so AT_MOST is treated as if it were exact.
     * Every other mode yields -1, which onMeasure replaces with the screen width.
     */
    private int resolveSpecSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                return size;
            case MeasureSpec.UNSPECIFIED: {
                return -1;
            }
            default:
                // ERROR
                return -1;
        }

    }

    /**
     * Null or empty input returns at once and leaves the previous pages, dots and timer untouched.
     */
    public void setItems(VSCommonItem[] items, View.OnClickListener listener,
                         String view_type, String banner_type) {
        if (null == items || items.length <= 0)
            return;
        // Every shown item is stamped with the same view_type and banner_type pair for stats, with
        // "B18" used when banner_type is null.
        String vsFullFrom = StatEventStore.joinWithPipe(view_type,
                banner_type != null ? banner_type : "B18");
        final List<VSCommonItem> images = new ArrayList<VSCommonItem>();
        int length = items.length;
        dotContainer.removeAllViews();
        // Dots are only needed when more than one item comes in. With a single item, dots stays as
        // it was and no dot views are added.
        if (length > 1 && (null == dots || dots.length < length)) {
            dots = new ImageView[length];
        }
        // Items without a picture get neither a page nor a dot; the dot index follows the page.
        for (int i = 0; i < length; i++) {
            if (null != items[i].picture) {
                items[i].vsFullFrom = vsFullFrom;
                // Inserting at index 0 reverses the order: picture items A, B, C reach the adapter
                // as C, B, A.
                images.add(0, items[i]);
                if (length > 1) {
                    // d counts the pictured items seen so far minus one. Items without a picture
                    // consume no dot slot, and d can never exceed length - 1, which stays within
                    // dots.
                    int d = images.size() - 1;
                    if (null == dots[d]) {
                        dots[d] = new ImageView(getContext());
                    }
                    dotContainer.addView(dots[d]);
                }
            }
        }
        // If no item has a picture, nothing below runs, so the adapter keeps its old data and the
        // timer keeps its old state.
        if (images.size() > 0) {
            setAnimationDot(0);
            adapter.setData(images);
            adapter.setClickListener(listener);
            int pos = adapter.getStartPosition();
            // Jumps without animation to the adapter's chosen start position.
            pager.setCurrentItem(pos, false);
            if (images.size() > 1) {
                pager.addOnPageChangeListener(pageChangeListener);
                // Two or more pictures start the 3000 ms timer. A single picture stops any timer
                // left from an earlier call.
                startAutoScroll();
                hasMultipleItems = true;
            } else {
                stopAutoScroll();
                hasMultipleItems = false;
            }
        }
    }

    /**
     * Drops pending scroll ticks before emptying the adapter, so a queued message cannot advance
     * an empty pager.
     */
    public void clearItems() {
        handler.removeCallbacksAndMessages(null);
        adapter.setData((List<VSCommonItem>) null);
        adapter.notifyDataSetChanged();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Maps the adapter's position back to a data index. For example, with 3 items,
            // position 7 lights dot 1. An empty adapter maps to 0.
            int realPos = adapter.getDataSize() == 0 ? 0 : position
                    % adapter.getDataSize();
            setAnimationDot(realPos);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // pause auto scrolling while the user drags, resume once idle
            if (state == 1) {
                pauseAutoScroll();
            } else if (state == 0) {
                resumeAutoScroll();
            }
        }
    };

    /**
     * Paints the dot at index with the selected drawable and every other non-null dot with the
     * normal one. An index past the array leaves all dots normal.
     */
    private void setAnimationDot(int index) {
        if (null == dots) {
            return;
        }
        int i = 0;
        while (i < dots.length) {
            if (null != dots[i]) {
                if (i == index) {
                    dots[i].setImageResource(R.drawable.dot_shape);
                } else {
                    dots[i].setImageResource(R.drawable.dot_shape_normal);
                }
            }
            i++;
        }
    }

    public void pauseAutoScroll() {
        stopAutoScroll();
    }

    public void resumeAutoScroll() {
        if (hasMultipleItems) {
            startAutoScroll();
        }
    }

    /**
     * Clears pending messages before posting, so repeated starts never leave more than one tick
     * queued.
     */
    private void startAutoScroll() {
        autoScrolling = true;
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    private void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void clear() {

    }

    @Override
    public void bindData(Object data) {
        final VSCommonItem item = ((VSCommonItem) data);
        // Wraps the shared item click behaviour and first sends a stats event chosen by the
        // container's css and view_type. For css 1001 and 1009, the event is sent only for the
        // matching view_type.
        setItems(item.items, new ViewHelper.ItemClickListener() {
            @Override
            public void onClick(View v) {
                if (item.css == 1001) {
                    if (TextUtils.equals("ads", item.view_type)) {
                        EventReporter.sendEvent(v.getContext(), "E000D4", null);
                    }
                } else if (item.css == 2003) {
                    EventReporter.sendEvent(getContext(), "AGT001", null);
                } else if (item.css == 1009) {// 壁纸广告
                    if (TextUtils.equals("wallpaper_banner", item.view_type)) {
                        EventReporter.sendEvent(v.getContext(), "HBW001", null);
                    }
                }
                super.onClick(v);
            }
        }, null, null);
        // Wallpaper banners inset the pager by the margin_10dp dimension left and right and
        // margin_5dp top and bottom. Other view types keep the full-size pager set in init.
        if (TextUtils.equals("wallpaper_banner", item.view_type)) {
            RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            int v = getResources().getDimensionPixelSize(
                    R.dimen.margin_5dp);
            int h = getResources().getDimensionPixelSize(
                    R.dimen.margin_10dp);
            pagerParams.setMargins(h, v, h, v);
            pager.setLayoutParams(pagerParams);
        }
    }

    @Override
    public void setTags(Object tag) {

    }

    /**
     * Message 0 is the only message handled. Each handled tick calls scrollToNextPage, which posts
     * the next tick itself. Messages arriving after the view has been collected are dropped.
     */
    private static class GalleryHandler extends Handler {

        private final WeakReference<BestGalleryView> viewRef;

        public GalleryHandler(BestGalleryView galleryView) {
            viewRef = new WeakReference<BestGalleryView>(galleryView);
        }

        @Override
        public void handleMessage(Message msg) {
            BestGalleryView galleryView = viewRef.get();
            if (galleryView != null) {
                switch (msg.what) {
                    case 0:
                        galleryView.scrollToNextPage();
                        break;
                }
            }
        }
    }

    /**
     * Does nothing once stopAutoScroll has cleared autoScrolling, even if a message slipped
     * through. The next position wraps to 0 after the last adapter position, and the next tick is
     * rescheduled 3000 ms later.
     */
    private void scrollToNextPage() {
        if (autoScrolling) {
            if (adapter.getCount() > 0) {
                int pos = (pager.getCurrentItem() + 1) % adapter.getCount();
                pager.setCurrentItem(pos, true);
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }

    private static class GalleryAdapter extends
            InfinityPagerAdapter<VSCommonItem> {

        private View.OnClickListener clickListener;
        /**
         * A pool of item layouts handed back by destroyItem and reused by obtainItemLayout. The 5
         * is only an initial capacity, not a limit.
         */
        private final List<View> recycledViews = new ArrayList<View>(5);

        public GalleryAdapter(Context context, List<VSCommonItem> items,
                              View.OnClickListener clickListener) {
            super(context, items);
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            // A single item reports exactly one page, so it cannot be swiped around endlessly.
            // Otherwise the base adapter's count is used.
            if (null != items && items.size() == 1)
                return 1;// only one item if only one image
            else
                return super.getCount();
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        private class ItemHolder {
            VSImageView picture;
            VSImageView playIcon;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (null == container) {
                return null;
            }
            RelativeLayout target = obtainItemLayout(getContext());
            ItemHolder holder = (ItemHolder) target.getTag();
            if (holder == null) {
                return null;
            }

            position = getDataSize() == 0 ? 0 : position % getDataSize();
            final VSCommonItem item = (VSCommonItem) getItem(position);

            if (item != null) {
                if (holder.picture != null) {
                    holder.picture.setTag(R.id.tag_info, item);
                    holder.picture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Before forwarding the click, a stats event is sent for css 1023 and
                            // for jump_css 505 or 507. The event is chosen by comparing the
                            // hosting context's simple class name with the home, app and game
                            // activities. Other contexts send nothing.
                            if (item.css == 1023) {// 视频
                                if (view.getContext().getClass().getSimpleName()
                                        .equals(HomeActivity.class.getSimpleName())) {
                                    EventReporter.sendEvent(view.getContext(), "HVTD01", null);
                                } else if (view.getContext().getClass().getSimpleName()
                                        .equals(AppActivity.class.getSimpleName())) {
                                    EventReporter.sendEvent(view.getContext(), "AFVT01", null);
                                } else if (view.getContext().getClass().getSimpleName()
                                        .equals(GameActivity.class.getSimpleName())) {
                                    EventReporter.sendEvent(view.getContext(), "GFVT01", null);
                                }
                            }
                            if (item.jump_css == 505) {
                                if (view.getContext().getClass().getSimpleName()
                                        .equals(HomeActivity.class.getSimpleName())) {
                                    EventReporter.sendEvent(view.getContext(), "HVTD03", null);
                                } else if (view.getContext().getClass().getSimpleName()
                                        .equals(AppActivity.class.getSimpleName())) {
                                    EventReporter.sendEvent(view.getContext(), "AFVT03", null);
                                } else if (view.getContext().getClass().getSimpleName()
                                        .equals(GameActivity.class.getSimpleName())) {
                                    EventReporter.sendEvent(view.getContext(), "GFVT03", null);
                                }
                            }
                            if (item.jump_css == 507) {
                                if (view.getContext().getClass().getSimpleName()
                                        .equals(HomeActivity.class.getSimpleName())) {
                                    EventReporter.sendEvent(view.getContext(), "HVTD02", null);
                                } else if (view.getContext().getClass().getSimpleName()
                                        .equals(AppActivity.class.getSimpleName())) {
                                    EventReporter.sendEvent(view.getContext(), "AFVT02", null);
                                } else if (view.getContext().getClass().getSimpleName()
                                        .equals(GameActivity.class.getSimpleName())) {
                                    EventReporter.sendEvent(view.getContext(), "GFVT02", null);
                                }
                            }
                            clickListener.onClick(view);
                        }
                    });
                    // Picks the image: the icon when it is non-empty and jump_css is 101 or 102;
                    // otherwise gallery_picture when it is non-empty; otherwise picture.
                    final String imgUrl = (!TextUtils.isEmpty(item.icon) && (item.jump_css == 101 || item.jump_css == 102)) ? item.icon
                            : (!TextUtils.isEmpty(item.gallery_picture) ? item.gallery_picture
                            : item.picture);
                    holder.picture.loadImage(imgUrl, ImageView.ScaleType.CENTER_CROP);
                }
                if (holder.playIcon != null) {
                    // The play overlay appears only for css 1023. Because layouts are recycled,
                    // the else branch must hide it again for other items.
                    if (item.css == 1023) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                        holder.playIcon.setImageResource(R.drawable.event_play);
                        holder.playIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        holder.playIcon.setVisibility(View.GONE);
                    }
                }
                container.addView(target, container.getWidth(), container.getHeight());
            }
            return target;
        }

        /**
         * Builds a new layout only when the pool is empty. The play icon is added after the
         * picture so it is drawn above it, and the holder is stored as the layout's tag for
         * instantiateItem to read back.
         */
        private RelativeLayout obtainItemLayout(Context context) {
            RelativeLayout target;
            if (recycledViews.isEmpty()) {
                target = new RelativeLayout(context);
                ItemHolder holder = new ItemHolder();
                holder.picture = new VSImageView(context);
                holder.playIcon = new VSImageView(context);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                target.addView(holder.picture, params1);
                target.addView(holder.playIcon, params2);
                target.setTag(holder);
            } else {
                target = (RelativeLayout) recycledViews.remove(0);
            }
            return target;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            View view = (View) object;
            view.setTag(R.id.tag_info, null);// clear view tag
            recycledViews.add(view);
        }

    }

}
