/*
 * Shows search results for a keyword as a four-tab pager, one page per result category, with a
 * search field in the title bar. Each page's presenter is built from the field's current text and
 * the page index, so the field must be filled before pages load. A new search from the field jumps
 * to page 1 and then runs after a short delay. Page turns can also arrive as local broadcasts,
 * caught by a receiver registered only while the activity is resumed. Touches outside the focused
 * field hide the keyboard.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import core.android.business.ColorRes;
import core.android.business.LayoutRes;
import core.android.business.SectionIds;
import core.android.business.data.base.VSCommonItem;
import core.android.business.IdRes;
import core.android.business.mvp.data.parser.ItemDataParser;
import core.android.business.mvp.presenter.MainThreadPoster;
import core.android.business.mvp.presenter.Presenter;
import core.android.business.mvp.view.base.HttpViewPagerActivity;
import core.android.business.view.titlebar.SearchTitleBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchResultActivity extends HttpViewPagerActivity {

    /**
     * Indexed by page: page 0 searches all, 1 apps, 2 music and 3 wallpaper. A page index above 3
     * has no category here.
     */
    private static final String[] categories = {"all", "apps", "music", "wallpaper"};

    public static Intent createIntent(Context context, String keyword) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    private SearchTitleBar titleBar;
    EditText searchText;

    @Override
    protected Fragment createPageFragment(int index, String tabType) {
        return new SearchPageFragmentBuilder()
                .setIndex(index).setPageSize(160).build();
    }

    @Override
    protected void initContentView() {
        setContentView(LayoutRes.search_result_activity);
    }

    @Override
    protected void setupViews() {
        // Order matters here. The title bar must be found before its search field is taken, and
        // the intent's keyword is filled in before any page reads the field.
        super.setupViews();
        titleBar = (SearchTitleBar) findViewById(IdRes.titleBar);
        searchText = titleBar.getSearchText();
        setThemeColor(getResources().getColor(ColorRes.app_theme));

        setupBackButton();
        setupDownloadButton();
        fillKeyword();
        setupSearchAction();
    }

    @Override
    protected Presenter createPageData(int page, String category) {
        // The trimmed keyword is read from the field each time a page is built, so pages built
        // later use whatever text is current.
        String keyword = searchText.getText().toString().trim();
        String url = buildUrl(page, keyword);

        SearchRequestBuilder builder = new SearchRequestBuilder();
        builder.setCache(false).setUrl(url)
                .setDataClass(VSCommonItem.class)
                .setLoadMore(true);
        // Page 0 passes results through SearchResultHandler, page 2 parses with ItemDataParser
        // instead of VSCommonItem, and page 3 shows a two-column grid. Page 1 keeps the defaults.
        // Every page skips caching and loads more on demand.
        if (page == 0) {
            builder.setDataHandler(new SearchResultHandler(getApplicationContext()));
        }
        if (page == 2) {
            builder.setDataClass(ItemDataParser.class);
        }
        if (page == 3) {
            builder.setColumns(2)
                    .setItemSpan(2);
        }
        return builder.buildPresenter();
    }

    private void setPage(int page, boolean smoothScroll) {
        ViewPager viewPager = getViewPager();
        if (viewPager != null) {
            // The pager, the tab strip and the page-change callback are all updated together, so
            // callers need only this one method to switch pages.
            viewPager.setCurrentItem(page, smoothScroll);
        }
        selectTab(page);
        onPageChanged(page);
    }

    // Entry points for classes outside this file
    static void turnPage(SearchResultActivity activity, int page, boolean smoothScroll) {
        activity.setPage(page, smoothScroll);
    }

    static void startSearch(SearchResultActivity activity, String keyword) {
        activity.search(keyword);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isOutsideEditText(view, ev)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOutsideEditText(View view, MotionEvent ev) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top
                    + view.getHeight(), right = left + view.getWidth();
            // A focused view that is not an EditText never hides the keyboard. The strict
            // comparisons make a touch on the field's border count as outside.
            return !((ev.getX() > left && ev.getX() < right)
                    && (ev.getY() > top && ev.getY() < bottom));
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void setupTabs() {
        addTab(SectionIds.search_result_tabs, 1);
    }

    @Override
    protected String getPageTitle(int position) {
        return null;
    }

    @Override
    public void setupDownloadButton() {
        // The download button lives in the title bar here, so the base implementation is replaced.
        // Before setupViews has found the title bar, this does nothing.
        if (titleBar != null) {
            titleBar.getDownloadButtonWithBadgeView()
                    .setOnClickListener(new DownloadClickListener(this));
        }
    }

    final String buildUrl(int type, String keyword) {
        String url = null;
        // Example: the keyword "red car" on page 1 gives keyword=red+car&type=apps, since
        // URLEncoder turns spaces into plus signs. The method returns null only when encoding
        // throws.
        try {
            url = String.format("http://backend.example/api/searchlc/result/?keyword=%s&type=%s",
                    URLEncoder.encode(keyword, "utf-8"),
                    categories[type]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    private void setupSearchAction() {
        searchText.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    private void search(String keyword) {
        // The pager switches to page 1 without animation first. The search itself runs as a
        // DelayedSearchTask posted 50 ms later through the main-thread poster.
        setPage(1, false);
        DelayedSearchTask task = new DelayedSearchTask(this, keyword);
        MainThreadPoster.getInstance().postDelayed(task, 50L);
    }

    private void fillKeyword() {
        Intent intent = getIntent();
        if (intent != null) {
            String keyword = intent.getStringExtra("keyword");
            // An empty or absent keyword leaves the field unchanged.
            if (!TextUtils.isEmpty(keyword)) {
                searchText.setText(keyword);
            }
        }
    }

    private void setupBackButton() {
        titleBar.getBackButton().setOnClickListener(new BackClickListener(this));
    }


        private SearchResultActivity$JumpPageReceiver jumpPageReceiver;
        private final boolean debug = false;

        private final String className = this.getClass().getSimpleName();

        {
            // The receiver is created once per activity instance and bound to it, so register and
            // unregister always act on the same object.
            this.jumpPageReceiver = new SearchResultActivity$JumpPageReceiver(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            // Unregistering on pause and registering on resume means page-turn broadcasts reach
            // this activity only while it is in the foreground.
            this.jumpPageReceiver.unregister(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            this.jumpPageReceiver.register(this);
        }
    }
