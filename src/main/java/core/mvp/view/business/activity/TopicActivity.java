package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.vshare.market.R;

import core.data.TopicDetailDataHandler;
import core.data.base.VSCommonItem;
import core.feature.stats.StatEventStore;
import core.mvp.base.BasePresenter;
import core.mvp.list.BaseListPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.base.TitlebarRecyclerFragment;
import core.url.ApiUrls;
import core.util.ByteDigest;

/**
 * One topic: its header row and its apps, from ApiUrls.getTopicUrl with the topic id the item
 * jumps to.
 */
public class TopicActivity extends SingleHttpFragmentActivity {

	public static void start(Context context, VSCommonItem item) {
		Intent intent = createIntent(context, createArguments(item));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static Intent createIntent(Context context, Bundle extras) {
		Intent intent = new Intent(context, TopicActivity.class);
		intent.putExtras(extras);
		return intent;
	}

	public static Bundle createArguments(VSCommonItem item) {
		Bundle extras = new Bundle();
		extras.putString("extra_topicid", item.jump_css_value);
		extras.putString("extra_title", item.title);
		extras.putString("extra_vsfullfrom", item.vsFullFrom);
		if (!TextUtils.isEmpty(item.listDownloadPosition))
			extras.putString("list_download_position", item.listDownloadPosition);
		if (!TextUtils.isEmpty(item.detailDownloadPosition))
			extras.putString("detail_download_position", item.detailDownloadPosition);
		return extras;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullFrom(StatEventStore.joinWithPipe(getIntent().getExtras().getString("extra_vsfullfrom"), "P3"));
		super.onCreate(savedInstanceState);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T extends BasePresenter<?>> T createPresenter() {
		Bundle arguments = getIntent().getExtras();
		String listDownloadPosition = arguments.getString("list_download_position");
		String detailDownloadPosition = arguments.getString("detail_download_position");
		String downloadPosition = null;
		if (listDownloadPosition != null && detailDownloadPosition != null) {
			downloadPosition = listDownloadPosition + "-" + detailDownloadPosition;
		}
		String url = ApiUrls.getTopicUrl(arguments.getString("extra_topicid"),
				downloadPosition != null ? ByteDigest.digest(downloadPosition.getBytes()) : null);
		return (T) new BaseListPresenter.PresenterBuilder().setArguments(arguments).setRefreshable(true).setLoadMoreEnabled(false)
				.setUrl(url).setItemClass(VSCommonItem.class).setPostHandler(new TopicDetailDataHandler()).build();
	}

	@Override
	protected Fragment createFragment() {
		String title = getIntent().getExtras().getString("extra_title");
		int titleColor = ContextCompat.getColor(getApplicationContext(), R.color.theme);
		return new TitlebarRecyclerFragment.TitlebarBuilder().setTitle(title).setShowDownload(false).setShowSearch(false)
				.setTitleColor(titleColor).setLayoutType(0).setColumnCount(100).setLoadMoreEnabled(false).build();
	}
}
