/*
 * Shows one announcement card inflated from item_advertising: an ongoing-status label, an optional
 * countdown, a picture, a title and a click area. bind fills these from a VSCommonItem and, when
 * the item has an anno_type, attaches a click handler that hands the item to ActivityDispatcher
 * according to its jump_css. create returns a plain instance, so the only click handling is the
 * one bind installs on the click area.
 */
package core.viewV2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.mvp.viewhelper.ActivityDispatcher;
import core.mvp.viewhelper.BindableView;
import core.util.TimeFormatter;
import core.view.VSImageView;

public class SingleAppView extends FrameLayout implements BindableView{

    private TextView typeView;
    private TextView descriptionView;

    private VSImageView imageView;
    private TextView timeView;
    private View timeDetailView;
    private FrameLayout clickLayout;

    public SingleAppView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_advertising, this);
        imageView = (VSImageView) findViewById(R.id.advertising_img);
        typeView = (TextView) findViewById(R.id.advertising_txt_type);
        descriptionView = (TextView) findViewById(R.id.advertising_txt_description);
        timeView = (TextView) findViewById(R.id.advertising_txt_time);
        timeDetailView = findViewById(R.id.advertising_time_detail);
        clickLayout = (FrameLayout) findViewById(R.id.framelayout);
    }

    public static SingleAppView create(Context context, View.OnClickListener listener) {
        SingleAppView item = new SingleAppView(context);
        return item;
    }

    @Override
    public void bind(Object o) {
        // A null item leaves every child as the previous bind left it.
        VSCommonItem item = (VSCommonItem) o;
        if (item != null) {
            Resources resources = getResources();
            typeView.setText(resources.getString(R.string.advertising_ongoing));
            // An expire_time of 0 means no countdown, so the time line is hidden; otherwise the
            // TimeFormatter text is put into the countdown string resource.
            if (item.expire_time != 0) {
                String countdownText = TimeFormatter.format(item.expire_time);
                timeView.setVisibility(View.VISIBLE);
                String countdown = String.format(resources.getString(R.string.countdown), countdownText);
                timeView.setText(countdown);
            } else {
                timeView.setVisibility(View.GONE);
            }
            imageView.setImageUrl(item.picture);
            descriptionView.setText(item.title);

            // Clears any handler from an earlier bind and returns before a new one is attached.
            if (item.anno_type == null || item.anno_type.equals("")) {
                clickLayout.setOnClickListener(null);
                return;
            } else {
                // Only "notice" hides the time detail, and every other non-empty type shows it;
                // the empty-type path above returns before this, so there the time detail keeps
                // its earlier visibility.
                if (item.anno_type.equals("notice")) {
                    timeDetailView.setVisibility(View.GONE);
                } else {
                    timeDetailView.setVisibility(View.VISIBLE);
                }

                // The handler captures this bind's item, so a later bind replaces it with a
                // handler for the new item.
                clickLayout.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // jump_css 503 is dispatched with an extra_action of
                                // android.intent.action.VIEW; every other value passes null
                                // extras, and 101 or 102 first report the EATD01 event.
                                if (item.jump_css == 503) {
                                    Bundle extrasBundle = new Bundle();
                                    extrasBundle.putString("extra_action", "android.intent.action.VIEW");
                                    ActivityDispatcher.dispatchAction(item.jump_css, v.getContext(), item, extrasBundle);
                                } else {
                                    if (item.jump_css == 101 || item.jump_css == 102) {
                                        EventReporter.sendEvent(v.getContext(), "EATD01", null);
                                    }
                                    ActivityDispatcher.dispatchAction(item.jump_css, v.getContext(), item, null);
                                }
                            }
                        }
                );
            }
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void setTags(Object obj) {
    }
}
