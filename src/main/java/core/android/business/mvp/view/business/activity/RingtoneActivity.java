/*
 * Shows ringtone content as a tabbed pager whose pages each load from their own backend URL. For
 * every page position, the base pager asks for a fragment, a data presenter and a title. Positions
 * 0, 1 and 2 map to category, topic and ranking feeds, and any other position gets no request and
 * no title. The source tag is set before the base class is created.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import core.android.business.ColorRes;
import core.android.business.SectionIds;
import core.android.business.StringRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.mvp.data.parser.ItemDataParser;
import core.android.business.mvp.presenter.Presenter;
import core.android.business.mvp.request.DetailRequestBuilder;
import core.android.business.mvp.request.Request;
import core.android.business.mvp.request.RequestBuilder;
import core.android.business.mvp.view.base.HttpViewPagerActivity;
import core.android.business.mvp.view.base.WallpaperFragmentBuilder;

public class RingtoneActivity extends HttpViewPagerActivity {


    public static void start(Context context) {
        Intent i = new Intent(context, RingtoneActivity.class);
        context.startActivity(i);
    }

    /**
     * Every page uses the same wallpaper-style fragment, indexed by its position, with a page size
     * of 160.
     */
    @Override
    protected Fragment createPageFragment(int group, String tabType) {
        return new WallpaperFragmentBuilder()
                .setIndex(group)
                .setPageSize(160)
                .build();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setTitleRes(StringRes.dock_ringtone);
        setThemeColor(getResources().getColor(ColorRes.ringtone_theme));
        setupDownloadButton();
    }

    @Override
    protected Presenter createPageData(int position, String tabType) {
        Request request = null;
        String type;
        // Position picks both the URL and the request shape. Position 0 is a cached two-column
        // grid with items spanning 2, position 1 is a cached plain list, and position 2 is a
        // cached detail request parsed by ItemDataParser. Any other position leaves the request
        // null, so null is returned as the presenter.
        switch (position) {
            case 0:
                type = "http://backend.example/api/music/category/?group=ringtone";
                break;
            case 1:
                type = "http://backend.example/api/music/topic/?group=ringtone";
                break;
            case 2:
                type = "http://backend.example/api/music/mode/?module=rank&group=ringtone";
                break;
            default:
                type = null;
                break;
        }
        if (position == 0) {
            request = new RequestBuilder().setUrl(type).setDataClass(VSCommonItem.class).setCache(true)
                    .setItemSpan(2).setColumns(2)
                    .build();
        } else if (position == 1) {
            request = new RequestBuilder().setUrl(type).setDataClass(VSCommonItem.class).setCache(true)
                    .build();
        } else if (position == 2) {
            request = new DetailRequestBuilder().setUrl(type).setDataClass(ItemDataParser.class).setCache(true)
                    .build();
        }
        return request;
    }

    @Override
    protected void setupTabs() {
        addTab(SectionIds.ringtone, 1);
    }

    @Override
    protected String getPageTitle(int position) {
        // Titles follow the same three positions as the requests, and other positions get null.
        String title = null;
        if (position == 0) {
            title = "B1";
        } else if (position == 1) {
            title = "B3";
        } else if (position == 2) {
            title = "B4";
        }
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullFrom("A5");
        super.onCreate(savedInstanceState);
    }
}
