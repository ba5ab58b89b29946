/*
 * Drives a home screen made of a recycler list with a code-built gallery header, a title bar whose
 * background fades in with scrolling, a row of category icons, and a left drawer holding the user
 * profile, speed-up meters and menu lines. As the MainContract view it takes calls from the
 * presenter (update counts, RAM and storage percentages, user name edit state, dialogs) and sends
 * clicks back to the presenter or to ActivityDispatcher with an "extra_vsfullfrom" bundle. Scroll
 * offsets flow from recyclerView into ScrollAnimator, which does nothing until headerHeight and
 * titleBarHeight are both known. Those two heights are measured after layout and kept across
 * recreation through the saved instance state.
 */
package core.mvp.view.business.clean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.otto.Subscribe;
import com.vshare.market.R;

import core.data.ClientUpdateInfo;
import core.dialog.AppStoreDialog;
import core.dialog.ClientUpdateDialog;
import core.dialog.InstallMustDialog;
import core.event.Counter;
import core.feature.stats.EventReporter;
import core.feature.stats.StatConfig;
import core.feature.stats.StatEventStore;
import core.global.NotificationHelper;
import core.mvp.view.MainContract;
import core.mvp.view.base.BaseRecyclerFragment;
import core.mvp.viewhelper.ActivityDispatcher;
import core.mvp.viewhelper.StateRecyclerView;
import core.preference.VSPref;
import core.util.FileUtils;
import core.util.NetworkUtils;
import core.util.ViewUtil;
import core.view.titlebar.TitlebarViewInMain;
import core.view2.QuadBezier;
import core.view2.ViewTag;
import core.viewV2.BestGalleryView;
import core.viewV2.BestSelectIconsView;
import core.viewV2.home.SlidMenuHeaderItem;
import core.viewV2.home.SlideMenuItem;
import core.viewV2.home.SlideMenuSpeedupItem;
import core.scroll.ScrollDirection;
import core.scroll.ScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * onCreateView builds galleryContainer before the base class can ask for it through getHeaderView,
 * and onActivityCreated attaches the scroll listener that onDestroyView detaches again.
 */
public class HomeFragment extends BaseRecyclerFragment implements MainContract.MainView {
    /**
     * Produces a HomeFragment carrying whatever arguments the base Builder assembles; when
     * buildArguments returns null no arguments are set.
     */
    public static class HomeFragmentFactory extends BaseRecyclerFragment.Builder {

        @Override
        public Fragment build() {
            HomeFragment fragment = new HomeFragment();
            Bundle args = buildArguments();
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        }
    }
    /**
     * Handler that holds its activity only through a WeakReference, so the handler itself does not
     * keep the activity reachable.
     */
    private static class ActivityHandler extends Handler {

        final WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            super();
            activityRef = new WeakReference<Activity>(activity);
        }

    }
    private final ActivityHandler handler = new ActivityHandler(getActivity());

    /**
     * Only results with this request code, RESULT_OK and non-null data reach the presenter in
     * onActivityResult.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1;

    // Titlebar color
    private int titleBarColor = 0xFF000000;

    // Layout container
    private View titleContainer;
    /**
     * Assigned in initViews before findViews runs, because findViews calls hideRightImage and
     * setBackgroundColor on it.
     */
    private TitlebarViewInMain titlebar;

    // Icon views in search bar
    private View iconContainer = null;
    /**
     * The five icons that grow in and fade out together; filled by bindIconViews and looped over
     * by fadeInIcons, fadeOutIcons, playIntroAnimation and releaseIconAnimations.
     */
    private View[] iconViews = null;
    private View gameIcon = null;
    private View appIcon = null;
    private View wallPaperIcon = null;
    private View ringtoneIcon = null;
    private View searchIcon = null;

    /**
     * Target of its own show/hide animation, which always runs opposite to the icons: when the
     * icons are shown the search bar is hidden.
     */
    private View searchBarContainer = null;
    private View titleMenu = null;
    private TextView searchHint = null;

    // Drawer menu
    private DrawerLayout drawerLayout;
    private ScrollView drawerScrollView;
    private SlidMenuHeaderItem headerLayout;
    private ImageView headerImg;
    private EditText userName;
    private View userNameView;
    private ImageView panView;
    private CheckBox checkBox;
    // Setting lines
    private SlideMenuItem updateLine;
    private SlideMenuItem apkManagerLine;
    private SlideMenuItem uninstallLine;
    private SlideMenuItem adsLine;
    private SlideMenuItem feedbackLine;
    private SlideMenuItem settingLine;
    private SlideMenuItem aboutLine;
    // Speed Up
    private SlideMenuSpeedupItem speedupLayout;
    private ImageView speedupImg;
    private TextView ramTxt;
    private TextView storageTxt;
    private ProgressBar ramBar;
    private ProgressBar storageBar;

    /**
     * Created in onCreate, set to null in onDestroyView, and recreated by registerScrollListener
     * if the view is built again.
     */
    private ScrollAnimator scrollAnimator;

    // Gallery
    private LinearLayout galleryContainer = null;
    private BestGalleryView gallery = null;
    private BestSelectIconsView selectIcons = null;

    /**
     * Measured height of galleryContainer in pixels; -1 means unknown, and ScrollAnimator ignores
     * scrolls while either this or titleBarHeight is -1.
     */
    private int headerHeight = -1;  // Saved instance state
    /**
     * Measured title bar height in pixels; subtracted from headerHeight to get the scroll distance
     * over which the title bar becomes opaque.
     */
    private int titleBarHeight = -1;  // Saved instance state

    public HomeFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the RGB bits of this color are used later; ScrollAnimator supplies the alpha from
        // the scroll position.
        titleBarColor = getResources().getColor(R.color.theme);

        scrollAnimator = new ScrollAnimator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the title bar, drawer and recycler; the gallery header is not
        // part of it and is built in code.
        View stateLayoutView = inflater.inflate(R.layout.titlebar_recycler_home_fragment, container, false);

        // galleryContainer has to exist before observeLayoutHeights measures it and before
        // getHeaderView hands it out.
        createGalleryViews();

        return stateLayoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses userName, so it relies on the drawer views having already been found.
        initUserName();

        // Restored heights let scroll handling work straight away, without waiting for the
        // post-layout measurements.
        if (savedInstanceState != null) {
            titleBarHeight = savedInstanceState.getInt("TITLE_BAR_HEIGHT");
            headerHeight = savedInstanceState.getInt("HEADER_HEIGHT");
        }

        // The intro state (search bar shown, icons collapsed) is applied only on a fresh start,
        // not when restoring from saved state.
        if (savedInstanceState == null) {
            playIntroAnimation();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the gallery's items before the reference is dropped further down.
        if (gallery != null) {
            gallery.clearItems();
        }

        // Cancels animators stored in view tags so none keep running on views that are being torn
        // down.
        releaseIconAnimations();

        // The listener is detached before scrollAnimator is nulled, so the recycler never keeps
        // calling a discarded animator.
        recyclerView.removeScrollListener(scrollAnimator);

        scrollAnimator.reset();
        scrollAnimator = null;

        gallery = null;

    }
    @Override
    public void showHeadPicture(String iconPath) {
        // A null path or a path with no file falls back to the default drawable; otherwise Glide
        // loads the file and CircleCropTransformation turns it into a round image.
        if (iconPath != null && FileUtils.exists(iconPath)) {
            headerImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getActivityContext())
                    .load(new File(iconPath))
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(getApplicationContext())})
                    .into(headerImg);

        } else {
            headerImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            headerImg.setImageResource(R.drawable.user_head_pic_bg);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Titlebar view
        titlebar = (TitlebarViewInMain) view.findViewById(R.id.titlebar_view);
        // The download button shares iconClickListener, which picks the action from the clicked
        // view's id.
        titlebar.downloadButton.setOnClickListener(iconClickListener);

        // Must run before bindMenuClicks and the drawer listener line, which use the fields it
        // fills.
        findViews(view);

        bindMenuClicks();

        // Heights are read only once layout has happened, because before that getHeight returns
        // zero.
        observeLayoutHeights();

        bindIconViews(view);

        drawerLayout.setDrawerListener(drawerListener);
    }

    // Listener to get height values before drawing layout
    private void observeLayoutHeights() {
        // Add observer for title bar
        ViewUtil.runAfterLayout(titlebar, new Runnable() {
            @Override
            public void run() {
                // Stored for getScrollFraction; a value of -1 still blocks scroll handling until
                // this runs.
                titleBarHeight = titlebar.getHeight();
            }
        });

        ViewUtil.runAfterLayout(galleryContainer, new Runnable() {
            @Override
            public void run() {
                // save height values
                headerHeight = galleryContainer.getHeight();

                // update header top margin
                View errorView = getErrorView();
                // The error view is pushed down by the header height so it appears below the
                // header area; for example a 600 px header gives a 600 px top margin.
                setHeaderTopMargin(errorView, headerHeight);
            }
        });
    }

    /**
     * Changes only the top margin. If the view has no layout params, MATCH_PARENT FrameLayout
     * params are created; existing params must be FrameLayout params for the cast to succeed.
     */
    private void setHeaderTopMargin(View view, int dy) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        layoutParams.setMargins(0, dy, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Attached here rather than in onCreate because recyclerView is set in findViews.
        registerScrollListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read back in onViewCreated.
        outState.putInt("HEADER_HEIGHT", headerHeight);
        outState.putInt("TITLE_BAR_HEIGHT", titleBarHeight);
    }



    /**
     * Drawer header and speed-up sub-views are obtained through getters on their container views
     * rather than by id.
     */
    private void findViews(View view) {
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        drawerScrollView = (ScrollView) view.findViewById(R.id.drawer_scrollview);
        headerLayout = (SlidMenuHeaderItem) view.findViewById(R.id.header_layout);
        headerImg = headerLayout.getHeaderImg();
        userName = headerLayout.getUserName();
        userNameView = headerLayout.getUserNameView();
        panView = headerLayout.getPanView();
        checkBox = headerLayout.getCheckBox();
        updateLine = (SlideMenuItem) view.findViewById(R.id.drawer_update_line);
        apkManagerLine = (SlideMenuItem) view.findViewById(R.id.drawer_apkmanager_line);
        uninstallLine = (SlideMenuItem) view.findViewById(R.id.drawer_uninstall_line);
        adsLine = (SlideMenuItem) view.findViewById(R.id.drawer_bottom_ads_line);
        feedbackLine = (SlideMenuItem) view.findViewById(R.id.drawer_bottom_feedback_line);
        settingLine = (SlideMenuItem) view.findViewById(R.id.drawer_bottom_setting_line);
        aboutLine = (SlideMenuItem) view.findViewById(R.id.drawer_bottom_about_line);

        speedupLayout = (SlideMenuSpeedupItem) view.findViewById(R.id.speedup_layout);
        speedupImg = speedupLayout.getSpeedupImg();
        ramTxt = speedupLayout.getRamTxt();
        ramBar = speedupLayout.getRamBar();
        storageTxt = speedupLayout.getStorageTxt();
        storageBar = speedupLayout.getStorageBar();

        recyclerView = (StateRecyclerView) view.findViewById(R.id.common_layout_recycleview);
        // With no item animator, item changes in the list are applied without animation.
        recyclerView.setItemAnimator(null);

        titleContainer = view.findViewById(R.id.titleContainer);
        titlebar.hideRightImage();
        // A transparent title bar lets the alpha-blended background of titleContainer show
        // through.
        titlebar.setBackgroundColor(Color.TRANSPARENT);

        View bottomView = view.findViewById(R.id.bottomView);
        // Hands the bottom view to the base class.
        setBottomView(bottomView);

    }

    private void initUserName(){
        ((MainContract.BasePresenter)getPresenter()).resetUserNameEdit(false);
        userName.setText(NetworkUtils.getUserName(getActivityContext()));
        userName.setEllipsize(TextUtils.TruncateAt.START);
        userName.setTextColor(Color.WHITE);
        // Any editor action, such as pressing done on the keyboard, saves the text under
        // "USER_NAME", turns editing off and shows the tap target again; returning false leaves
        // default handling in place.
        userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                VSPref.set(getActivityContext(), "USER_NAME", userName.getText().toString());
                try {
                    ((MainContract.BasePresenter)getPresenter()).resetUserNameEdit(false);
                } catch(NullPointerException e) {}
                userNameView.setVisibility(View.VISIBLE);
                return false;
            }

        });
    }

    @Override
    public void showUpdateDialog(ClientUpdateInfo info) {
        // Shows the update dialog for the given info, whereas showUpdate only posts a
        // notification.
        ClientUpdateDialog.showUpdateDialog(getContext(), info);
    }

    @Override
    public void showUpdate(ClientUpdateInfo info) {
        NotificationHelper.notifyClientUpdate(getContext(), info);
    }

    @Override
    public void checkAndShowInstallMustDialog() {
        InstallMustDialog.checkAndShow(getApplicationContext());
    }

    @Override
    public void showHint(String hint) {
        // The hint set here is read back and trimmed when the search bar is clicked.
        searchHint.setText(hint);
    }

    /**
     * Otto bus event: a count of 0 or 2 shows the success toast, 1 or 3 the failure toast, and any
     * other count shows nothing.
     */
    @Subscribe
    public void onToastEvent(Counter event) {
        if (event != null) {

            switch (event.count) {
                case 0:
                case 2:
                    Toast.makeText(getApplicationContext(), R.string.set_success, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                case 3:
                    Toast.makeText(getApplicationContext(), R.string.set_failure, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    }

    /**
     * Shared by the title bar download button, the search bar, the five icons and the menu button;
     * every dispatched action gets the same "extra_vsfullfrom" value from joinWithPipe.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {

        @SuppressLint("InlinedApi")
        @Override
        public void onClick(View view) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("extra_vsfullfrom", StatEventStore.joinWithPipe("A1", "B14"));
                MainContract.BasePresenter presenter = (MainContract.BasePresenter)getPresenter();
                int id = view.getId();
                if ( id == R.id.gameIcon) {
                    ActivityDispatcher.dispatchAction(121, getActivity(), null, bundle);

                } else if (id == R.id.appIcon) {
                    ActivityDispatcher.dispatchAction(122, getActivity(), null, bundle);

                } else if (id == R.id.wallPaperIcon) {
                    ActivityDispatcher.dispatchAction(124, getActivity(), null, bundle);

                } else if (id == R.id.ringtoneIcon) {
                    ActivityDispatcher.dispatchAction(123, getActivity(), null, bundle);

                } else if (id == R.id.searchIcon) {
                    ActivityDispatcher.dispatchAction(201, getActivity(), null, bundle);

                } else if (id == R.id.searchBarContainer) {
                    // Only the search bar click adds the trimmed hint, so the search screen can
                    // start with the text shown.
                    bundle.putString("extra_search_hint", searchHint.getText().toString().trim());
                    ActivityDispatcher.dispatchAction(201, getActivity(), null, bundle);

                } else if (id == R.id.downloadButton) {
                    ActivityDispatcher.dispatchAction(203, getActivity(), null, bundle);

                } else if (id == R.id.title_menu) {
                    // The menu button opens the drawer instead of dispatching, and logs the click
                    // through the presenter.
                    drawerLayout.openDrawer(Gravity.LEFT);
                    presenter.logMenuClick("A1");

                }
            } catch (NullPointerException e) {}
        }

    };

    /**
     * Handles every drawer item; when the presenter is null no click has any effect, including the
     * ones that do not use the presenter.
     */
    private View.OnClickListener drawerItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // fullfrom is kept in a variable because the user name branch passes it to the
            // presenter as well.
            String fullfrom = StatEventStore.joinWithPipe("A1", "A6");
            bundle.putString("extra_vsfullfrom", fullfrom);
            MainContract.BasePresenter presenter = (MainContract.BasePresenter)getPresenter();
            if (presenter != null) {
                int id = view.getId();
                if (id == R.id.drawer_update_line) {
                    ActivityDispatcher.dispatchAction(202, getActivity(), null, bundle);

                } else if (id == R.id.drawer_apkmanager_line) {
                    ActivityDispatcher.dispatchAction(205, getActivity(), null, bundle);

                } else if (id == R.id.drawer_uninstall_line) {
                    ActivityDispatcher.dispatchAction(206, getActivity(), null, bundle);

                } else if (id == R.id.drawer_bottom_about_line) {
                    ActivityDispatcher.dispatchAction(209, getActivity(), null, bundle);

                } else if (id == R.id.drawer_bottom_ads_line) {
                    ActivityDispatcher.dispatchAction(214, getActivity(), null, bundle);

                } else if (id == R.id.drawer_bottom_feedback_line) {
                    ActivityDispatcher.dispatchAction(207, getActivity(), null, bundle);

                } else if (id == R.id.drawer_bottom_setting_line) {
                    ActivityDispatcher.dispatchAction(208, getActivity(), null, bundle);

                } else if (id == R.id.user_head_pic) {
                    // This branch passes getActivityContext rather than getActivity to the
                    // dispatcher.
                    ActivityDispatcher.dispatchAction(210, getActivityContext(), null, bundle);

                } else if (id == R.id.visible_cbox) {
                    onVisibleToggle();

                } else if (id == R.id.user_pan) {
                    // The event is reported before the dialog is shown.
                    EventReporter.sendEvent(getContext(), "E011", null);
                    showUserPanDialog();

                } else if (id == R.id.speedup_img) {
                    ActivityDispatcher.dispatchAction(204, getActivity(), null, bundle);

                } else if (id == R.id.user_name_view) {
                    // The presenter decides how editing starts; userNameView stays hidden until
                    // the editor action set up in initUserName shows it again.
                    presenter.toggleUserNameEdit(fullfrom);
                    userNameView.setVisibility(View.GONE);

                }
            }
        }
    };

    /**
     * Of the drawer callbacks only opening is acted on, by reporting event "E014".
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View p1, float p2) {
        }
        @Override
        public void onDrawerOpened(View p1) {
            EventReporter.sendEvent(getContext(), "E014", null);
        }
        @Override
        public void onDrawerClosed(View p1) {
        }
        @Override
        public void onDrawerStateChanged(int p1) {
        }
    };

    /**
     * Maps scroll offsets to a fraction between 0 and 1 that sets the title background alpha; at a
     * fraction of 1 the icons grow in and the search bar shrinks away, and below 1 the reverse
     * happens.
     */
    private class ScrollAnimator implements ScrollListener {

        private final LinearInterpolator linearInterpolator = new LinearInterpolator();
        /**
         * Used for the search bar animation; a factor of 2 makes it slow down more sharply at the
         * end than the default.
         */
        private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2);
        /**
         * Quadratic curve used only for the growing scale of icons in animateIcon.
         */
        private QuadBezier bezierInterpolator = null;

        public ScrollAnimator() {
            PointF P0 = new PointF(0, 0);
            // The middle control point's y of 1.5 lies above the end point's 1, which bends the
            // curve upward between the ends.
            PointF P1 = new PointF(0, 1.5f);
            PointF P2 = new PointF(1, 1);

            bezierInterpolator = new QuadBezier(P0, P1, P2);
        }

        public void reset() {
            bezierInterpolator = null;
        }

        @Override
        public void onScroll(int offset, boolean reachTop, boolean isAutoScroll) {
            // Until both heights are measured or restored, scroll events change nothing.
            if (headerHeight != -1 && titleBarHeight != -1) {
                float scrollFraction = getScrollFraction(offset);
                applyScrollFraction(scrollFraction);
            }
        }

        @Override
        public void onScrollStopped() {}

        @Override
        public void onScrollDirectionChanged(ScrollDirection direction) {
        }

        @SuppressLint("NewApi")
        private void applyScrollFraction(final float fraction) {
            // Alpha scales linearly with the fraction and is truncated; for example 0.5 gives 127
            // and 1 gives 255.
            int alpha = (int) (0 + (255 - 0) * fraction * 1);
            // The computed alpha goes into the top byte and the theme color supplies the RGB bits.
            int color = alpha << 24 | (titleBarColor & 0x00FFFFFF);
            titleContainer.setBackgroundColor(color);

            // Icons appear only at a full fraction; any smaller value keeps them hidden, so the
            // switch happens once the header has scrolled the whole header-minus-titlebar
            // distance.
            if (fraction >= 1f) {
                fadeInIcons();
            } else {
                fadeOutIcons();
            }
        }

        /**
         * Shows the icons and hides the search bar at the same time.
         */
        public void fadeInIcons() {
            Animator task = animateSearchBar(searchBarContainer, false);

            if (task != null) {
                task.start();
            }

            // The animators return null when the requested state is already recorded, so repeated
            // scroll events at the same side of the threshold start nothing new.
            for (int i = 0; i < iconViews.length; ++i) {
                task = animateIcon(iconViews[i], true);

                if (task != null) {
                    task.start();
                }
            }
        }

        /**
         * Hides the icons and shows the search bar again.
         */
        public void fadeOutIcons() {
            Animator task = animateSearchBar(searchBarContainer, true);

            if (task != null) {
                task.start();
            }

            for (int i = 0; i < iconViews.length; ++i) {
                task = animateIcon(iconViews[i], false);

                if (task != null) {
                    task.start();
                }
            }
        }

        /**
         * Returns null unless ViewTag.stateChanged reports a change; otherwise it cancels the
         * running animation and builds a new one without starting it, leaving that to the caller.
         */
        private Animator animateSearchBar(final View view, final boolean visible) {
            Animator task = null;

            if (ViewTag.stateChanged(view, visible)) {
                // Cancel ongoing animation
                ViewTag.cancel(view);

                // Showing runs alpha and scaleY from 0 to 1 and hiding from 1 to 0, both for 350
                // ms under the decelerate interpolator.
                float fromScale = visible ? 0 : 1, toScale = visible ? 1 : 0;
                float fromAlpha = visible ? 0 : 1, toAlpha = visible ? 1 : 0;

                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
                ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale);

                alphaAnim.setDuration(350L);
                scaleAnim.setDuration(350L);

                task = new AnimatorSet();
                ((AnimatorSet) task).playTogether(alphaAnim, scaleAnim);
                ((AnimatorSet) task).setInterpolator(decelerateInterpolator);

                // The bar can only be clicked while it is shown; this is set at once, not when the
                // animation ends.
                searchBarContainer.setClickable(visible);

                // Save the current state
                ViewTag tag = new ViewTag();
                tag.visible = visible;
                tag.task = task;
                view.setTag(tag);
            }

            return task;
        }

        /**
         * Starts from the view's current scaleX instead of a fixed 0 or 1, so a reversal in
         * mid-animation sets off from wherever the icon currently is.
         */
        private Animator animateIcon(final View view, final boolean visible) {
            ValueAnimator task = null;

            if (ViewTag.stateChanged(view, visible)) {
                // Cancel ongoing animation
                ViewTag.cancel(view);

                final float startValue = ViewHelper.getScaleX(view);
                final float endValue = visible ? 1 : 0;

                task = ValueAnimator.ofFloat(startValue, endValue).setDuration(350L);
                task.setInterpolator(linearInterpolator);

                task.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = ((Float) animation.getAnimatedValue()).floatValue();
                        // Progress between start and end; for example start 0.4, end 1 and value
                        // 0.7 give 0.5.
                        float fraction = Math.abs((value - startValue) / (endValue - startValue));

                        // When start and end are equal the division above is 0/0, so progress is
                        // forced to 1 and the view jumps to its final state.
                        if (endValue - startValue == 0) {
                            fraction = 1f;
                        }
                        // Only the growing scale follows the bezier curve
                        float curved = bezierInterpolator.interpolate(fraction);

                        // Showing: alpha follows progress linearly and scale follows the curve;
                        // hiding: both shrink linearly as 1 minus progress. The same scale is
                        // applied on both axes.
                        float alpha = visible ? fraction : (1 - fraction);
                        float scale = visible ? curved : (1 - fraction);

                        ViewHelper.setScaleX(view, scale);
                        ViewHelper.setScaleY(view, scale);
                        ViewHelper.setAlpha(view, alpha);
                    }
                });

                // Clickability changes as soon as the animation is created, before it plays.
                view.setClickable(visible);

                // Save the current state
                ViewTag tag = new ViewTag();
                tag.visible = visible;
                tag.task = task;
                view.setTag(tag);
            }

            return task;
        }
    }

    // Search bar animation at the beginning
    private void playIntroAnimation() {
        // Waits for iconContainer to be laid out, then puts the search bar fully in view and the
        // icons at zero scale, which is the state ScrollAnimator expects below a full fraction.
        ViewUtil.runAfterLayout(iconContainer, new Runnable() {

            @Override
            public void run() {
                // Show the search bar
                ViewTag.cancel(searchBarContainer);
                ViewHelper.setScaleY(searchBarContainer, 1f);
                ViewHelper.setAlpha(searchBarContainer, 1f);

                ViewTag tag = new ViewTag();
                // The tag has no animator, but recording visible=true means a later request to
                // show the bar finds no change and starts nothing.
                tag.visible = true;
                searchBarContainer.setTag(tag);

                // Reset others and hide them
                for (int i = 0; i < iconViews.length; ++i) {
                    View view = iconViews[i];
                    ViewTag.cancel(view);
                    // Icons are made unclickable along with being collapsed, so zero-size icons
                    // cannot receive taps.
                    ViewHelper.setScaleX(view, 0f);
                    ViewHelper.setScaleY(view, 0f);
                    view.setClickable(false);
                }
            }
        });
    }

    /**
     * iconViews is null when bindIconViews never ran, hence the check; the search bar is cancelled
     * without a check.
     */
    private void releaseIconAnimations() {
        ViewTag.cancel(searchBarContainer);

        if (iconViews != null) {
            for (int i = 0; i < iconViews.length; ++i) {
                ViewTag.cancel(iconViews[i]);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void bindIconViews(View view) {
        // Every icon view is looked up inside this container rather than the whole layout.
        View container = view.findViewById(R.id.icon_container);

        searchBarContainer = container.findViewById(R.id.searchBarContainer);
        searchBarContainer.setOnClickListener(iconClickListener);

        searchHint = (TextView) container.findViewById(R.id.searchHint);

        iconContainer = container.findViewById(R.id.iconContainer);
        gameIcon = container.findViewById(R.id.gameIcon);
        appIcon = container.findViewById(R.id.appIcon);
        wallPaperIcon = container.findViewById(R.id.wallPaperIcon);
        ringtoneIcon = container.findViewById(R.id.ringtoneIcon);
        searchIcon = container.findViewById(R.id.searchIcon);
        titleMenu = container.findViewById(R.id.title_menu);


        // Only these five take part in the scroll animations; the search bar and menu button are
        // animated or handled separately.
        iconViews = new View[] { gameIcon, appIcon, wallPaperIcon, ringtoneIcon, searchIcon };

        gameIcon.setOnClickListener(iconClickListener);
        appIcon.setOnClickListener(iconClickListener);
        wallPaperIcon.setOnClickListener(iconClickListener);
        ringtoneIcon.setOnClickListener(iconClickListener);
        titleMenu.setOnClickListener(iconClickListener);
        // When the configured language is "id" the ringtone icon is made INVISIBLE, so it keeps
        // its space in the row and its click listener.
        if (StatConfig.language.equals("id")) {
            ringtoneIcon.setVisibility(View.INVISIBLE); // only hidden, not moved
        }
        searchIcon.setOnClickListener(iconClickListener);
    }

    private void createGalleryViews() {
        // The header is built in code; its height comes from its children through the WRAP_CONTENT
        // params set below.
        galleryContainer = new LinearLayout(getActivity());
        galleryContainer.setOrientation(LinearLayout.VERTICAL);

        gallery = new BestGalleryView(getActivity(), 0.5028f);
        gallery.setBackgroundColor(0xFFEAEAEA);

        selectIcons = new BestSelectIconsView(getActivity(), 4);

        // WRAP_CONTENT height means headerHeight, measured after layout, is the gallery plus the
        // icon row.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        galleryContainer.addView(gallery);
        galleryContainer.addView(selectIcons);

        galleryContainer.setLayoutParams(layoutParams);
    }

    private void registerScrollListener() {
        // Recreates the animator if onDestroyView nulled it; removing before adding keeps repeated
        // calls from registering it twice.
        if (scrollAnimator == null) {
            scrollAnimator = new ScrollAnimator();
        }
        recyclerView.removeScrollListener(scrollAnimator);
        recyclerView.addScrollListener(scrollAnimator);
    }

    /**
     * Divides the offset by the header-minus-titlebar distance and clamps to 0..1; for example
     * header 600 and title bar 150 give 225 → 0.5, 450 or more → 1, and negative offsets → 0.
     */
    public float getScrollFraction(int offset) {
        float scrollFraction = offset * 1f / (headerHeight - titleBarHeight);
        scrollFraction = Math.max(0f, Math.min(1f, scrollFraction));
        return scrollFraction;
    }

    /**
     * Every drawer line plus the header image, checkbox, name view, pan view and speed-up image
     * share one listener that branches on view id.
     */
    private void bindMenuClicks() {
        updateLine.setOnClickListener(drawerItemClickListener);
        apkManagerLine.setOnClickListener(drawerItemClickListener);
        uninstallLine.setOnClickListener(drawerItemClickListener);
        aboutLine.setOnClickListener(drawerItemClickListener);
        adsLine.setOnClickListener(drawerItemClickListener);
        feedbackLine.setOnClickListener(drawerItemClickListener);
        settingLine.setOnClickListener(drawerItemClickListener);
        headerImg.setOnClickListener(drawerItemClickListener);
        checkBox.setOnClickListener(drawerItemClickListener);
        userNameView.setOnClickListener(drawerItemClickListener);
        panView.setOnClickListener(drawerItemClickListener);
        speedupImg.setOnClickListener(drawerItemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            MainContract.BasePresenter presenter = (MainContract.BasePresenter)getPresenter();
            // Results for other request codes, failed results and null data are not forwarded.
            if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
                presenter.onActivityResult(requestCode, resultCode, data);

            }
        } catch(NullPointerException e) {}
    }

    @Override
    public View getHeaderView() {
        // The same container instance is returned each time; it is recreated only when
        // onCreateView runs again.
        return galleryContainer;
    }
    @Override
    public BestGalleryView getGalleryView() {
        return gallery;
    }
    @Override
    public BestSelectIconsView getIconsView() {
        return selectIcons;
    }

    @Override
    public void pauseGalleryAutoScroll(){
        gallery.pauseAutoScroll();
    }

    @Override
    public void resumeGalleryAutoScroll(){
        gallery.resumeAutoScroll();
    }

    public void showUserPanDialog(){
        // When the dialog is dismissed, however that happens, the presenter is asked to reload if
        // the country changed.
        AppStoreDialog appStoreDialog = new AppStoreDialog(getActivity());
        appStoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                try {
                    ((MainContract.BasePresenter)getPresenter()).reloadIfCountryChanged();
                } catch (NullPointerException e) {}
            }
        });
        appStoreDialog.show();
    }

    public void onVisibleToggle() {}
    @Override
    public void setUserNameEditable(boolean editable) {
        // Enabling or disabling the EditText is how the presenter switches name editing on and
        // off.
        userName.setEnabled(editable);
    }
    @Override
    public void startUserNameEdit() {
        try {
            // Puts the cursor after the last character, then toggles the soft keyboard so the user
            // can type at once.
            userName.setSelection(userName.getText().length());
            InputMethodManager imm = (InputMethodManager) getActivityContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException e) {}
    }
    @Override
    public String getUserName() {
        return userName.getText().toString();
    }
    @Override
    public void showMemoryUsedPercent(int percent){
        // The same percentage drives both the label and the progress bar.
        ramTxt.setText(percent + "%  RAM");
        ramBar.setProgress(percent);
    }

    @Override
    public void showStorageUsedPercent(int percent){
        storageTxt.setText(percent + "%  STORGE");
        storageBar.setProgress(percent);
    }

    @Override
    public void showUpdateCount(int count){
        // The title bar gets the raw count; the drawer line hides its red text at zero or below,
        // shows "99+" above 99, and the digits otherwise, so 150 shows "99+" and 7 shows "7".
        titlebar.setTitlebarUpdateIsShow(count);
        if(count <= 0) {
            updateLine.setRedTxtIsShow(false);
        } else if(count > 99) {
            updateLine.setUpdateDataNum("99+");
        } else {
            updateLine.setUpdateDataNum(String.valueOf(count));
        }
    }

    /**
     * On the next pre-draw, gives the last child of drawerLayout fixed-size LEFT-gravity params
     * and moves its left edge off screen by its measured width; the listener removes itself, so
     * this happens once, and returning true lets drawing go on.
     */
    public void hideFirstDrawerChild(){
        final View drawerChild = drawerLayout.getChildAt(drawerLayout.getChildCount() - 1);
        drawerChild.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(drawerChild.getWidth(), drawerChild.getHeight());
                lp.gravity = Gravity.LEFT;
                drawerChild.setLayoutParams(lp);
                try {
                    // Errors thrown by setLeft, including NoSuchMethodError, are caught so the
                    // listener is still removed below.
                    drawerChild.setLeft(-drawerChild.getMeasuredWidth());

                } catch (NoSuchMethodError e) {
                } catch(Exception e){
                }
                drawerChild.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;

            }
        });
    }

    @Override
    public void closeDrawers() {
        // Closes every open drawer, not only the left one.
        drawerLayout.closeDrawers();

    }

    @Override
    public void showLanguageChanged() {
        Toast.makeText(getActivityContext(), getResources().getString(R.string.set_lang_success), Toast.LENGTH_SHORT).show();

    }

    /**
     * Turns a bitmap into a circle: crops a centred square of the shorter side and paints it
     * through a BitmapShader as a filled circle.
     */
    public static class CircleCropTransformation extends BitmapTransformation {

        public CircleCropTransformation(Context context) {
            super(context);
        }

        private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {
            if (source == null)
                return null;

            // For a 300x200 source the square is 200 px, taken from x 50, y 0, and drawn with
            // radius 100.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);

            // Reuses a bitmap of the right size from Glide's pool when one is available, otherwise
            // allocates a new one.
            Bitmap bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                // Create a new bitmap
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            return bitmap;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return cropCircle(pool, toTransform);
        }

        @Override
        public String getId() {
            // Glide uses this id as part of its cache key, so every instance of this
            // transformation counts as the same transformation.
            return getClass().getName();
        }

    }

}
