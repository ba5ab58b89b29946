/*
 * Opens the ringtone list for one topic. start copies the topic's id, title and source tag from a
 * VSCommonItem into an intent bundle, and adds a list download position only when it is non-empty.
 * onCreate passes the source tag to the base class before it starts, and createFragment shows the
 * title in a fixed-color bar. createPresenter defers to createRequest, which builds the list URL
 * from the topic id plus a digest of the download position and attaches a topic-specific post
 * handler to the presenter.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.vshare.market.R;

import core.data.RingtoneTopicDetailDataHandler;
import core.data.base.VSCommonItem;
import core.mvp.base.BasePresenter;
import core.mvp.download.DownloadVSItem;
import core.mvp.list.ListPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.base.TitlebarRecyclerFragment;
import core.url.ApiUrls;
import core.util.ByteDigest;

public class RingtoneTopicDetailActivity extends SingleHttpFragmentActivity {
    @Override
    protected Fragment createFragment() {
        // getExtras is read without a null check, so this screen relies on being launched through
        // start, which always attaches a bundle.
        String topicTitle = getIntent().getExtras().getString("topic_title");

        int color = this.getResources().getColor(R.color.ringtone_theme);
        Fragment fragment = new TitlebarRecyclerFragment.TitlebarBuilder()
                .setTitle(topicTitle)
                .setShowDownload(false)
                .setShowSearch(false)
                .setTitleColor(color)
                .setLayoutType(0)
                .setLoadMoreEnabled(false)
                .build();
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return this.createRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String liuLiangFrom = getIntent().getExtras().getString("extra_vsfullfrom");
        setFullFrom(liuLiangFrom);
        super.onCreate(savedInstanceState);
    }

    public static void start(final Context context, final VSCommonItem topicItem) {
        Intent intent = new Intent(context, RingtoneTopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_topicid", topicItem.objid);
        bundle.putString("topic_title", topicItem.title);
        bundle.putString("extra_vsfullfrom", topicItem.vsFullFrom);
        // An empty or null position is never stored, so createRequest reads null for it and builds
        // the URL without a digest.
        if (!TextUtils.isEmpty(topicItem.listDownloadPosition)) {
            bundle.putString("list_download_position_ringtone", topicItem.listDownloadPosition);
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected ListPresenter createRequest() {
        Bundle extras = this.getIntent().getExtras();
        String topicId = extras.getString("extra_topicid");
        String listDownloadPosition = extras.getString("list_download_position_ringtone");
        if (listDownloadPosition == null) {
            listDownloadPosition = null;
        }

        // The position string is turned into bytes with the platform default charset before
        // hashing; when it is absent, the URL helper receives null as its second argument.
        String url = ApiUrls.getMusicTopicUrl(topicId, listDownloadPosition == null ? null : ByteDigest.digest(listDownloadPosition.getBytes()));
        RingtoneTopicDetailDataHandler handler = new RingtoneTopicDetailDataHandler();
        return (ListPresenter) new ListPresenter.ListPresenterFactory()
                .setUrl(url)
                .setRefreshable(true)
                .setLoadMoreEnabled(true)
                .setItemClass(DownloadVSItem.class)
                .setPostHandler(handler)
                .build();
    }
}
