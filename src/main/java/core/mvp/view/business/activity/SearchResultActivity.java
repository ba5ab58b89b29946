/*
 * Activity that shows search results in tabs, where each tab's position picks a query type from
 * SEARCH_TYPES and gets its own SearchPresenter and SearchResultFragment. Each presenter's URL
 * comes from the title bar's search field and the tab's type. Submitting a search from the
 * keyboard selects tab 1, then refreshes every tab's presenter with a new URL and posts a
 * KeywordHolder on the EventBus. Server lists pass through per-tab post handlers before display:
 * tab 0 groups runs of items, and tab 1 inserts a separator. A local broadcast receiver,
 * registered only while the activity is resumed, lets other code switch tabs.
 */
package core.mvp.view.business.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.feature.download.DownloadManager2;
import core.feature.stats.EventReporter;
import core.feature.stats.SimpleStatReporter;
import core.global.EventBus;
import core.mvp.base.Contracts;
import core.mvp.base.ModelStrategy;
import core.mvp.base.ThreadUtils;
import core.mvp.list.BaseListPresenter;
import core.mvp.list.ListPresenter;
import core.mvp.download.DownloadVSItem;
import core.mvp.view.base.BaseRecyclerFragment;
import core.mvp.view.base.HttpViewPagerActivity;
import core.mvp.viewhelper.ActivityDispatcher;
import core.view.titlebar.SearchTitleBar;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页面
 */
public class SearchResultActivity extends HttpViewPagerActivity {


    /**
     * Query type per tab position; buildSearchUrl indexes this array directly, so a position above
     * 3 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] SEARCH_TYPES = {"all", "apps", "music", "wallpaper"};

    private SearchTitleBar titleBar;
    private EditText searchText;
    private final String tag = getClass().getSimpleName();
    /**
     * Holds a strong reference to this activity; onResume registers it and onPause unregisters it,
     * so tab-switch broadcasts are acted on only while the activity is in the foreground.
     */
    private JumpPageReceiver jumpPageReceiver = new JumpPageReceiver(this);

    /**
     * The "keyword" extra is read back by applyIntentKeyword; FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start this screen.
     */
    public static Intent createIntent(Context context, String keyword) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.search_result_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        jumpPageReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        jumpPageReceiver.unregister(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar = (SearchTitleBar) findViewById(R.id.titleBar);
        // searchText must be assigned before applyIntentKeyword and setupEditorAction run, since
        // both use it directly.
        searchText = titleBar.getSearchText();
        setThemeColor(getResources().getColor(R.color.app_theme));
        setupBackButton();
        setupDownloadButton();
        applyIntentKeyword();
        setupEditorAction();
    }

    private void setupEditorAction() {
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; any other action returns false so the
                // default editor handling still runs.
                boolean handled = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // hint表示空白字样，左右去空格
                        CharSequence text = v.getText();
                        // An empty field falls back to the trimmed hint, e.g. empty text with hint
                        // "  games " searches "games"; with a null hint nothing is searched, yet
                        // the action is still reported as handled.
                        if (TextUtils.isEmpty(text)) {
                            CharSequence hint = v.getHint();
                            if (hint != null) {
                                text = hint.toString().trim();
                            }
                        }
                        if (!TextUtils.isEmpty(text)) {
                            search(text.toString());
                            //统计搜索关键字
                            SimpleStatReporter.reportSimpleEventWithMsg(getApplicationContext(), "E0", text.toString());
                            // 隐藏输入法
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

                        }
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
    }

    private void search(final String keyword) {
        // Switches to tab 1 at once without animation; the presenters are refreshed later by the
        // delayed task.
        selectTab(1, false);
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // Every page's presenter is cast to SearchPresenter, which holds because
                // createPresenter builds each one through SearchPresenter.PresenterBuilder; the
                // KeywordHolder post sits inside the loop, so it is posted once per page.
                for (int i = 0; i < getPageCount(); i++) {
                    ((SearchPresenter) getPresenter(i)).refresh(buildSearchUrl(i, keyword));
                    EventBus.getInstance().post(new KeywordHolder(keyword));
                }
            }
        };
        // The refresh runs on the UI thread 50 ms after the tab switch instead of immediately.
        ThreadUtils.getInstance().runOnUiThreadDelayed(task, 50);
    }

    /**
     * Moves the pager when there is one, then updates the tab state and calls onPageSelected
     * directly, so the selection handling runs even when the pager is null.
     */
    private void selectTab(int index, boolean smooth) {
        ViewPager viewPager = getViewPager();
        if (viewPager != null) {
            viewPager.setCurrentItem(index, smooth);
        }
        setCurrentTab(index);
        onPageSelected(index);
    }

    private void applyIntentKeyword() {
        Intent intent = getIntent();
        if (intent != null) {
            String keyword = intent.getStringExtra("keyword");
            if (!TextUtils.isEmpty(keyword)) {
                searchText.setText(keyword);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once, at the start of a
        // gesture; the event is still passed to super so it reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {// 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Stays false when nothing has focus or the focused view is not an EditText, so only a
        // focused EditText can trigger hiding. Example: a field at left 40, top 100, 200 wide and
        // 50 high counts as inside for 40<x<240 and 100<y<150; a touch at exactly x=40 counts as
        // outside because the comparisons are strict.
        boolean outsideEditText = false;
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // 获取屏幕上点击的坐标
            outsideEditText = (event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom) ? false : true;
        }
        return outsideEditText;
    }

    private void hideKeyboard(IBinder token) {
        // A null token, as from a view that is not attached to a window, skips the call;
        // HIDE_NOT_ALWAYS asks the IME to hide only when it was not shown explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setupBackButton() {
        titleBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setupDownloadButton() {
        // titleBar is assigned only in initViews; any call made before that does nothing.
        if (titleBar != null) {
            titleBar.getDownloadButtonWithBadgeView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards action code 203 to ActivityDispatcher with the application context
                    // and null for both remaining arguments.
                    ActivityDispatcher.dispatchAction(203, getApplicationContext(), null, null);
                }
            });
        }
    }

    @Override
    protected void setupTabs() {
        setTabs(R.array.search_result_tabs, 1);
    }

    @Override
    protected Fragment createFragment(int position, String tabTitle) {
        // Each tab's fragment uses its own position as the layout type.
        return new SearchResultFragment.FragmentBuilder().setLayoutType(position).setColumnCount(160).build();
    }

    @Override
    protected Contracts.Presenter createPresenter(int position, String tabTitle) {
        // Uses the search field's trimmed text at the moment the presenter is created; later
        // searches replace the URL through SearchPresenter.refresh.
        String url = buildSearchUrl(position, searchText.getText().toString().trim());
        SearchPresenter.PresenterBuilder builder = new SearchPresenter.PresenterBuilder();
        // Defaults shared by all tabs; the position checks below then override them: tab 0 gets
        // grouping, tab 1 separators, tab 2 DownloadVSItem items and tab 3 a two-column layout of
        // type 2.
        builder.setLoadMoreEnabled(false)
                .setUrl(url)
                .setItemClass(VSCommonItem.class)
                .setRefreshable(true);
        if (position == 0) {
            builder.setPostHandler(new GroupingPostHandler(getApplicationContext()));
        }
        if (position == 1) {
            builder.setPostHandler(new SeparatorPostHandler());
        }
        if (position == 2) {
            builder.setItemClass(DownloadVSItem.class);
        }
        if (position == 3) {
            builder.setLayoutType(2).setColumnCount(2);
        }
        return builder.build();
    }

    /**
     * Example: keyword "angry birds" at position 1 gives ...keyword=angry+birds&type=apps, because
     * URLEncoder turns spaces into '+'. On UnsupportedEncodingException the result is null, but
     * every Java platform must support UTF-8.
     */
    private String buildSearchUrl(int position, String keyword) {
        String url = null;
        try {
            url = String.format("https://api.market.example/api/searchlc/result/?keyword=%s&type=%s", URLEncoder.encode(keyword, "utf-8"), SEARCH_TYPES[position]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected String getTabCode(int index) {
        // No tab has a code; null is returned for every index.
        return null;
    }


    /**
     * Post handler for tab 1 that adds one separator item after the first result.
     */
    public static class SeparatorPostHandler implements core.data.base.VSListData.PostHandler {
        private final String tag = getClass().getSimpleName();

        @Override
        public void onPostHandle(VSListData<?> data) {
            if (data != null) {
                // A first item with css 2030 is the no-result marker that GroupingPostHandler
                // reports, and no separator is added then; the cast throws ClassCastException if
                // the list holds anything other than VSCommonItem.
                if (data.list != null && (data.list.isEmpty() || ((VSCommonItem) data.list.get(0)).css != 2030)) {
                    insertSeparators(data);
                }
            }

        }

        /**
         * Example: [A, B, C] becomes [A, sep, B, C] and [A] becomes [A, sep], where sep has css
         * 5020 and jump_css 6. A raw List is used because data.list has a wildcard element type;
         * an empty list is left untouched.
         */
        private void insertSeparators(VSListData<?> data) {
            if (data.list != null && data.list.size() > 0) {
                List target = new ArrayList<>();
                for (int i = 0; i < data.list.size(); i++) {
                    Object item = data.list.get(i);
                    target.add(item);
                    if (i == 0) {
                        VSCommonItem separator = new VSCommonItem();
                        separator.css = 5020;
                        separator.jump_css = 6;
                        target.add(separator);
                    }
                }
                data.list = target;

            }
        }
    }


    /**
     * Event that search posts on the EventBus to carry the submitted keyword.
     */
    public static class KeywordHolder {
        public String keyword;

        public KeywordHolder(String keyword) {
            this.keyword = keyword;
        }
    }


    /**
     * 改造成组对象
     */
    public static class GroupingPostHandler implements VSListData.PostHandler {

        /**
         * get() can return null once the context is collected, and that null is passed on as is to
         * EventReporter and DownloadManager2.
         */
        private WeakReference<Context> contextRef;
        private final boolean hasNoResultFlag = false;
        private final String tag = getClass().getSimpleName();

        public GroupingPostHandler(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void onPostHandle(VSListData<?> data) {
            if (data == null || data.list == null) {
                return;
            }
            // A css 2030 first item marks an empty search; event S000D8 is reported, and the list
            // is still grouped below.
            if (!data.list.isEmpty() && ((VSCommonItem) data.list.get(0)).css == 2030) {
                // 没有搜到，上报用户行为事件
                EventReporter.sendEvent(contextRef.get(), "S000D8", null);
            }
            List grouped = new ArrayList<>();
            VSCommonItem parent = null;
            List<VSCommonItem> children = null;
            // Each run of consecutive css 2008 items goes under one new css 6011 parent through
            // its items array; any other item closes the open group and is then appended by
            // itself. Example: [2008 a, 2008 b, 2001 c, 2008 d] becomes [6011{a,b}, c, 6011{d}].
            // Null elements are dropped, and a non-VSCommonItem element throws ClassCastException.
            for (Object element : data.list) {
                VSCommonItem item = (VSCommonItem) element;
                if (item == null) {
                    continue;
                }
                if (item.css == 2009) {
                    // css 2009 items become DownloadVSItem but keep css 2009, so they are never
                    // grouped.
                    item = toSearchItem(item);
                }
                if (item.css == 2008) {
                    if (parent == null) {
                        parent = new VSCommonItem();
                        parent.css = 6011;
                        children = new ArrayList<VSCommonItem>();
                    }
                    children.add(item);
                } else {
                    if (parent != null && children != null) {
                        VSCommonItem[] target = new VSCommonItem[children.size()];
                        children.toArray(target);
                        parent.items = target;
                        grouped.add(parent);
                        children = null;
                        parent = null;
                    }
                    if (item != null) {
                        grouped.add(item); // 当前item不是组对象，也被封装到list
                    }
                }
            }
            // Closes a group still open when the list ends with css 2008 items.
            if (parent != null && children != null) {
                VSCommonItem[] target = new VSCommonItem[children.size()];
                children.toArray(target);
                parent.items = target;
                grouped.add(parent);
            }
            // The list object is replaced rather than edited in place.
            data.list = grouped;
        }

        /**
         * Copies only the listed fields; version_code is used only to look up the download state,
         * which is read once here when the list is handled, not kept in sync.
         */
        private DownloadVSItem toSearchItem(VSCommonItem item) {
            if (item == null) {
                return null;
            }
            DownloadVSItem result = new DownloadVSItem();
            result.download_url = item.download_url;
            result.objid = item.objid;
            result.title = item.title;
            result.css = item.css;
            result.size = item.size;
            result.extra_value = item.extra_value;
            result.item_type = item.item_type;
            result.downloadState = DownloadManager2.getInstance().getState(contextRef.get(), item.objid, item.version_code);
            return result;
        }
    }

    public static class SearchPresenter extends ListPresenter {
        private final boolean flag = false;
        private final String tag = getClass().getSimpleName();

        public SearchPresenter(PresenterBuilder builder) {
            super(builder);
        }

        /**
         * The reload (load type 0) starts again from the first page. Only ListPresenter strategies
         * are updated; any other strategy ignores the new URL. A NullPointerException from a
         * missing model is swallowed.
         */
        public void refresh(final String url) {
            try {
                ModelStrategy strategy = getModel().getStrategy();
                // The strategy check is against core.mvp.presenter2.ListPresenter, not the
                // imported ListPresenter; setUrl has to run before requestLoad so the reload uses
                // the new URL.
                if (strategy != null && strategy instanceof core.mvp.presenter2.ListPresenter) {
                    ((core.mvp.presenter2.ListPresenter) strategy).setUrl(url);
                    requestLoad(0);
                }
            } catch (NullPointerException e) {
                // do nothing
            }
        }

        /**
         * Both create and build return a new SearchPresenter, so callers that go through the
         * factory's create method still get this subclass.
         */
        public static class PresenterBuilder extends ListPresenter.ListPresenterFactory {

            public BaseListPresenter create() {
                return build();
            }

            public SearchPresenter build() {
                return new SearchPresenter(this);
            }
        }
    }


    /**
     * Neither showContent nor hideLoadMore calls super here; each only hides or shows the
     * no-result container.
     */
    public static class SearchResultFragment extends BaseRecyclerFragment {

        private View noResultContainer;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.search_result_recycler_fragment, container, false);

        }

        @Override
        protected void initViews(View v) {
            super.initViews(v);
            // Stays null if the layout has no view with this id; both overrides below check for
            // that.
            noResultContainer = v.findViewById(R.id.no_result_container);
        }

        @Override
        public void showContent() {
            if (noResultContainer != null) {
                noResultContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void hideLoadMore() {
            if (noResultContainer != null) {
                noResultContainer.setVisibility(View.VISIBLE);
            }
        }

        public static class FragmentBuilder extends BaseRecyclerFragment.Builder {
            @Override
            public Fragment build() {
                // Arguments are set only when buildArguments returns a non-null bundle.
                Fragment fragment = new SearchResultFragment();
                Bundle extra = buildArguments();
                if (extra != null) {
                    fragment.setArguments(extra);
                }
                return fragment;
            }
        }

    }

    /**
     * The action string appears in sendPageTurn, register and onReceive, and all three must match
     * for a page turn to arrive.
     */
    public static class JumpPageReceiver extends BroadcastReceiver {

        private SearchResultActivity activity;

        public JumpPageReceiver(SearchResultActivity activity) {
            this.activity = activity;
        }

        /**
         * Throws NullPointerException for a null context; the broadcast goes through
         * LocalBroadcastManager, so it stays within this app's process.
         */
        public static void sendPageTurn(Context context, int tabIndex) {
            if (context == null) {
                throw new NullPointerException();
            }
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("core.android.business.generic.recycler.view.business.activity.turnPage");
            intent.putExtra("TAG_EXTRA_PAGE", tabIndex);
            manager.sendBroadcast(intent);
        }

        public void register(Context context) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            IntentFilter filter = new IntentFilter();
            filter.addAction("core.android.business.generic.recycler.view.business.activity.turnPage");
            manager.registerReceiver(this, filter);
        }


        /**
         * Pairs with register: onPause undoes the registration that onResume made, so repeated
         * resume/pause cycles do not stack registrations.
         */
        public void unregister(Context context) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(),
                    "core.android.business.generic.recycler.view.business.activity.turnPage")) {
                // If the extra is missing, the page defaults to 0, the first tab.
                int page = intent.getIntExtra("TAG_EXTRA_PAGE", 0);
                // Switches with smooth animation, unlike the immediate switch used by search.
                activity.selectTab(page, true);
            }
        }
    }

}
