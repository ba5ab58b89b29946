/*
 * Shows a pager of home advertisements built from the child items of a VSCommonItem. Tapping a
 * page records a stats event and opens that ad in HomeAdsDialog. bindData keeps only children that
 * are not expired and that have both a title and a description, and it hides the whole container
 * when none remain.
 */
package core.viewV2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.dialog.HomeAdsDialog;
import core.feature.stats.EventReporter;
import core.mvp.viewhelper.BindableView;
import core.util.TimeFormatter;

import java.util.ArrayList;

public class HomeAdsView extends RelativeLayout implements BindableView {
    private ScrollerView pagerView;
    private RelativeLayout containerLayout;
    private ArrayList<VSCommonItem> items;

    public HomeAdsView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_ads_layout, this);

        pagerView = (ScrollerView) findViewById(R.id.viewPagers);
        containerLayout = (RelativeLayout) findViewById(R.id.layout);

        // Each page click sends the E000D6 stats event and then shows the clicked item in the
        // dialog.
        pagerView.setClickListener(new ScrollerView.OnItemClickListener<VSCommonItem>() {
            @Override
            public void onItemClick(View view, VSCommonItem item) {

                EventReporter.sendEvent(context, "E000D6", null);

                HomeAdsDialog.showAd(context, item);
            }
        });
    }

    @Override
    public void bindData(Object data) {
        VSCommonItem adsItem = (VSCommonItem) data;

        // A fresh list is built on every bind, so ads from earlier binds never carry over.
        items = new ArrayList<VSCommonItem>();
        // This local array shadows the field. From here on, this.items refers to the filtered
        // list.
        VSCommonItem[] items = adsItem.items;
        if (items != null && items.length > 0) {
            for (VSCommonItem item : items) {
                // Null entries are skipped before format runs.
                if (item == null) continue;
                String expire_time = TimeFormatter.format(item.expire_time);
                // An item is kept only if TimeFormatter does not return "expired" and both
                // description and title are non-empty.
                if (item != null && expire_time.equals("expired") == false)
                    if (!TextUtils.isEmpty(item.description) && !TextUtils.isEmpty(item.title))
                        this.items.add(item);
            }

            // If every child was filtered out, the container is hidden and the pager keeps its
            // previous data.
            if (this.items != null && this.items.size() > 0) {
                pagerView.setData(this.items);
                containerLayout.setVisibility(View.VISIBLE);
            } else
                containerLayout.setVisibility(View.GONE);
        } else {
            // A missing or empty child array hides the container.
            containerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(Object o) {

    }
}
