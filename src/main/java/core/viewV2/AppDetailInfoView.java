/*
 * Fills a four-row app detail panel (version, update time, required system, developer) from one
 * VSCommonItem, and has no tag or clear behaviour.
 */
package core.viewV2;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;

/**
 * Inflates the panel layout into itself, so the four TextViews are found inside this view, and it
 * takes full width and height, centred in its FrameLayout parent.
 */
public class AppDetailInfoView extends FrameLayout implements BindableView {

    TextView versionView;
    TextView updateView;
    TextView requiredView;
    TextView developerView;

    public AppDetailInfoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.appgame_detail_moreinfo, this);
        versionView = (TextView) findViewById(R.id.detail_version);
        updateView = (TextView) findViewById(R.id.detail_update);
        requiredView = (TextView) findViewById(R.id.detail_required);
        developerView = (TextView) findViewById(R.id.detail_developer);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        setLayoutParams(layoutParams);
    }

    public static AppDetailInfoView create(Context context) {
        return new AppDetailInfoView(context);
    }

    @Override
    public void bindData(Object data) {
        VSCommonItem item = (VSCommonItem) data;
        setInfo(versionView, R.string.app_info_version, item.version_name);
        setInfo(updateView, R.string.app_info_update, item.create_time);
        // An empty extra_value is replaced with the default requirement text and written back into
        // the item, so the bound data itself changes and later binds see the filled value.
        if(TextUtils.isEmpty(item.extra_value)) {
            item.extra_value = getResources().getString(R.string.app_detail_info_requires);
        }
        setInfo(requiredView, R.string.appgame_detail_minSDK, item.extra_value);
        setInfo(developerView, R.string.app_info_developer, item.title);
    }

    private void setInfo(TextView view, int resId, String info) {
        // Both a real null and the literal text "null" show as an empty value, so the label never
        // prints "null"; the result goes into the string resource as its one format argument.
        String temp = info == null|| info.equals("null") ? "":info;
        String text = getResources().getString(resId, temp);
        view.setText(text);
    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(Object tags) {

    }


}
