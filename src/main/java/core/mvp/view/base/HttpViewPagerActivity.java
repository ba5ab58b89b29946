package core.mvp.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vshare.market.R;

import core.feature.stats.StatEventStore;
import core.mvp.base.AnalyticsHelper;
import core.mvp.base.Contracts;
import core.view.slidetab.SlideTab;
import core.view.titlebar.TitlebarViewCommon;

import java.util.Arrays;

/**
 * A screen of tabbed list pages: a title bar, a tab strip and a ViewPager. Each tab gets its own
 * fragment (createFragment) and presenter (createPresenter); the fragment built for tab i finds
 * its presenter through getPresenter(i).
 */
public abstract class HttpViewPagerActivity extends FragmentActivity implements ActivityPresenterProvider,
        ViewPager.OnPageChangeListener {

    private final AnalyticsHelper analytics = new AnalyticsHelper();
    private String fullFrom;

    private TitlebarViewCommon titlebar;
    private SlideTab slideTab;
    private ViewPager viewPager;

    private String title;
    private int themeColor;
    private boolean themeColorSet;

    private String[] tabTitles = new String[0];
    private int currentTab;
    private Contracts.Presenter[] presenters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        initViews();
        loadPages();
    }

    protected void setContentLayout() {
        setContentView(R.layout.http_view_pager_activity);
    }

    protected void initViews() {
        titlebar = (TitlebarViewCommon) findViewById(R.id.titlebar_view);
        slideTab = (SlideTab) findViewById(R.id.slide_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        setupDownloadButton();
    }

    public void setupDownloadButton() {
    }

    /** Subclasses name their tabs here with setTabs. */
    protected void setupTabs() {
    }

    protected abstract Fragment createFragment(int position, String tabTitle);

    protected abstract Contracts.Presenter createPresenter(int position, String tabTitle);

    /** The stat code of a tab, appended to the screen's source while the tab is shown. */
    protected String getTabCode(int position) {
        return null;
    }

    /**
     * Tab titles from a string array, and the tab shown first.
     */
    protected void setTabs(int arrayRes, int current) {
        tabTitles = getResources().getStringArray(arrayRes);
        currentTab = current;
    }

    protected void loadPages() {
        setupTabs();
        setupViewPager();
    }

    /**
     * Creates each tab's presenter (which starts its first load) and the pager over the tabs'
     * fragments; runs once.
     */
    protected void setupViewPager() {
        if (presenters != null) {
            return;
        }
        presenters = new Contracts.Presenter[tabTitles.length];
        for (int i = 0; i < tabTitles.length; i++) {
            presenters[i] = createPresenter(i, tabTitles[i]);
            presenters[i].onCreate(this);
        }
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createFragment(position, tabTitles[position]);
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        viewPager.addOnPageChangeListener(this);
        if (slideTab != null) {
            slideTab.setTabs(Arrays.asList(tabTitles), currentTab, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem((Integer) v.getTag(R.id.tag_info));
                }
            });
        }
        viewPager.setCurrentItem(currentTab, false);
        onPageSelected(currentTab);
    }

    @Override
    public Object getPresenter(int id) {
        return presenters == null || id < 0 || id >= presenters.length ? null : presenters[id];
    }

    public int getPageCount() {
        return tabTitles.length;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setCurrentTab(int index) {
        currentTab = index;
        if (slideTab != null) {
            slideTab.setSelectPos(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (slideTab != null) {
            slideTab.onPageScrolled(position, positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentTab(position);
        String code = getTabCode(position);
        analytics.updateSource(code == null ? fullFrom : StatEventStore.joinWithPipe(fullFrom, code));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setTitleRes(int titleRes) {
        setTitleText(getString(titleRes));
    }

    public void setTitleText(String title) {
        this.title = title;
        refreshTitlebar();
    }

    public void setThemeColor(int color) {
        themeColor = color;
        themeColorSet = true;
        refreshTitlebar();
    }

    /** Applies the title and theme colour to the title bar and the tab strip. */
    protected void refreshTitlebar() {
        if (titlebar != null && title != null) {
            titlebar.setTitle(title);
        }
        if (themeColorSet) {
            if (titlebar != null) {
                titlebar.setBackgroundColor(themeColor);
            }
            if (slideTab != null) {
                slideTab.setBackgroundColor(themeColor);
            }
        }
    }

    /**
     * The stat source of this screen; it is handed to AppConfig while the screen is in front.
     */
    public void setFullFrom(String fullFrom) {
        this.fullFrom = fullFrom;
        analytics.setSource(fullFrom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.start(this);
        if (presenters != null) {
            for (Contracts.Presenter presenter : presenters) {
                presenter.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenters != null) {
            for (Contracts.Presenter presenter : presenters) {
                presenter.pause();
            }
        }
        analytics.stop(this);
    }
}
