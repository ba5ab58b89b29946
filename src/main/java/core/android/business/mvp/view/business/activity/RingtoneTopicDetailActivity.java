/*
 * Shows one ringtone topic as a single fragment backed by a paged, cached detail request. start
 * stores the topic id, title and source tag in a Bundle attached as extras. onCreate,
 * buildTopicData and createFragment each read their value back through getExtras(), so the
 * activity expects to be launched through start.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import core.android.business.ColorRes;
import core.android.business.api.ApiUrls;
import core.android.business.mvp.data.parser.ItemDataParser;
import core.android.business.mvp.presenter.DataLoader;
import core.android.business.mvp.request.DetailRequestBuilder;
import core.android.business.mvp.request.TopicRequest;
import core.android.business.mvp.view.base.FragmentBuilder;
import core.android.business.mvp.view.base.SingleHttpFragmentActivity;

public class RingtoneTopicDetailActivity extends SingleHttpFragmentActivity {
    public static void start(Context context, String id, String title, String vsFullFrom) {
        Intent intent = new Intent(context, RingtoneTopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_topicid", id);
        bundle.putString("topic_title", title);
        bundle.putString("extra_vsfullfrom", vsFullFrom);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected DataLoader buildDataSource() {
        // Delegates to buildTopicData, so the topic request is built through an overridable
        // protected method.
        return this.buildTopicData();
    }

    @Override
    protected Fragment createFragment() {
        String title = getIntent().getExtras().getString("topic_title");
        int themeColor = getResources().getColor(ColorRes.ringtone_theme);
        return new FragmentBuilder().setTitle(title).setSearchVisible(false).setDownloadVisible(false)
                .setThemeColor(themeColor).setIndex(0).setRefreshEnabled(false).build();
    }

    protected TopicRequest buildTopicData() {
        String url = ApiUrls.getTopicUrl(getIntent().getExtras().getString("extra_topicid"));
        // The builder's result is cast to TopicRequest, so the builder has to produce that type
        // for this detail request; otherwise the cast throws ClassCastException.
        return (TopicRequest) new DetailRequestBuilder().setUrl(url)
                .setLoadMore(true).setCache(true).setDataClass(ItemDataParser.class).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setFrom(getIntent().getExtras().getString("extra_vsfullfrom"));
        super.onCreate(savedInstanceState);
    }

}
