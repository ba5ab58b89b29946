/*
 * Lists the wallpapers of one topic. start stores the topic id, title, full-from code and optional
 * download positions as extras. createRequest turns them into a refreshable, paging two-column
 * grid presenter with a topic data handler, and createFragment shows the title over a
 * wallpaper-theme title bar.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.vshare.market.R;

import core.data.WallpaperTopicDetailDataHandler;
import core.data.base.VSCommonItem;
import core.mvp.base.BasePresenter;
import core.mvp.list.BaseListPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.base.TitlebarRecyclerFragment;
import core.url.ApiUrls;
import core.util.ByteDigest;

public class WallpaperTopicDetailActivity extends SingleHttpFragmentActivity {

	@Override
	@SuppressWarnings("unchecked")
	protected <T extends BasePresenter<?>> T createPresenter() {
		// The presenter comes from createRequest, so overriding that method is how a subclass
		// changes the request.
		return (T) createRequest();
	}

	public static void start(Context context, VSCommonItem item) {
		Intent intent = new Intent(context, WallpaperTopicDetailActivity.class);
		Bundle extras = new Bundle();
		extras.putString("extra_topicid", item.objid);
		extras.putString("extra_title", item.title);
		extras.putString("extra_vsfullfrom", item.vsFullFrom);
		// Positions are stored only when non-empty, so createRequest reads null for missing ones.
		if (!TextUtils.isEmpty(item.detailDownloadPosition))
			extras.putString("detail_download_position_wallpaper", item.detailDownloadPosition);
		if (!TextUtils.isEmpty(item.listDownloadPosition))
			extras.putString("list_download_position_wallpaper", item.listDownloadPosition);
		intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the caller's page code is already stored during base
		// creation.
		setFullFrom(getIntent().getExtras().getString("extra_vsfullfrom"));
		super.onCreate(savedInstanceState);
	}

	protected BaseListPresenter createRequest() {
		Bundle arguments = getIntent().getExtras();
		String topicId = arguments.getString("extra_topicid");
		String detailDownloadPosition = arguments.getString("detail_download_position_wallpaper");
		String listDownloadPosition = arguments.getString("list_download_position_wallpaper");
		String downloadPosition = null;
		// Both positions must be present. List "2" and detail "7" become "2-7", whose
		// default-charset bytes are digested and passed with the topic id to getWallpaperTopicUrl.
		// Otherwise null is passed.
		if (listDownloadPosition != null && detailDownloadPosition != null) {
			downloadPosition = listDownloadPosition + "-" + detailDownloadPosition;
		}
		String url = ApiUrls.getWallpaperTopicUrl(topicId, downloadPosition != null ? ByteDigest.digest(downloadPosition.getBytes()) : null);
		WallpaperTopicDetailDataHandler handler = new WallpaperTopicDetailDataHandler();
		return new BaseListPresenter.PresenterBuilder().setLayoutType(2).setColumnCount(2)
				.setUrl(url).setRefreshable(true).setLoadMoreEnabled(true).setItemClass(VSCommonItem.class).setPostHandler(handler).build();
	}

	@Override
	protected Fragment createFragment() {
		String title = getIntent().getExtras().getString("extra_title");
		int titleColorId = getResources().getColor(R.color.wallpaper_theme);
		return new TitlebarRecyclerFragment.TitlebarBuilder().setTitle(title).setTitleColor(titleColorId).setShowDownload(false).setShowSearch(false)
				.setLayoutType(0).setLoadMoreEnabled(false).build();
	}
}
