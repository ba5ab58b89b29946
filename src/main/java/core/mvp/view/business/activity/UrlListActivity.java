/*
 * Opens a generic list page for a VSCommonItem. start packs the item's jump value, title, page
 * code and optional download positions into intent extras, and the activity reads them back to
 * build its full-from code, request URL and title. createPresenter turns the jump value, plus a
 * digested download position when one exists, into the URL for a refreshable list with no paging.
 * createFragment shows the title in the theme color.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.vshare.market.R;

import core.data.UrlListActivityDataHandler;
import core.data.base.VSCommonItem;
import core.feature.stats.StatEventStore;
import core.mvp.base.BasePresenter;
import core.mvp.list.BaseListPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.base.TitlebarRecyclerFragment;
import core.url.ApiUrls;
import core.util.ByteDigest;

public class UrlListActivity extends SingleHttpFragmentActivity {

	public static void start(Context context, VSCommonItem item) {
		Bundle arguments = buildArguments(item);
		Intent intent = buildIntent(context, arguments);
		context.startActivity(intent);
	}

	/**
	 * Returns null for a null item. Otherwise the jump value, title and page code are always
	 * stored, even when they are null. The two positions are stored only when non-empty, so
	 * readers see null for missing ones.
	 */
	public static Bundle buildArguments(VSCommonItem item) {
		Bundle arguments = null;
		if (item != null) {
			arguments = new Bundle();
			arguments.putString("extra_jump_css_value", item.jump_css_value);
			arguments.putString("extra_title", item.title);
			arguments.putString("extra_vsfullfrom", item.vsFullFrom);
			if (!TextUtils.isEmpty(item.listDownloadPosition))
				arguments.putString("list_download_position", item.listDownloadPosition);
			if (!TextUtils.isEmpty(item.detailDownloadPosition))
				arguments.putString("detail_download_position", item.detailDownloadPosition);
		}
		return arguments;
	}

	/**
	 * With null arguments the intent carries no extras. onCreate, createPresenter and
	 * createFragment all read getExtras directly, so callers are expected to pass arguments built
	 * from a real item.
	 */
	public static Intent buildIntent(Context context, Bundle arguments) {
		Intent intent = new Intent(context, UrlListActivity.class);
		if (arguments != null) {
			intent.putExtras(arguments);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String vsFullFrom = getIntent().getExtras().getString("extra_vsfullfrom");
		// The caller's page code and this page's own code are joined into one full-from value,
		// which is set before base creation.
		String topPageFullFrom = StatEventStore.joinWithPipe(vsFullFrom, "P3");
		setFullFrom(topPageFullFrom);
		super.onCreate(savedInstanceState);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T extends BasePresenter<?>> T createPresenter() {
		Bundle arguments = getIntent().getExtras();
		String detailDownloadPosition = arguments.getString("detail_download_position");
		String listDownloadPosition = arguments.getString("list_download_position");
		String downloadPosition = null;
		// A position is sent only when both parts exist. For list "3" and detail "5" this gives
		// "3-5", whose default-charset bytes are digested and passed to getPathUrl. Otherwise null
		// is passed instead.
		if (listDownloadPosition != null && detailDownloadPosition != null) {
			downloadPosition = listDownloadPosition + "-" + detailDownloadPosition;
		}
		String url = ApiUrls.getPathUrl(arguments.getString("extra_jump_css_value"), downloadPosition != null ? ByteDigest.digest(downloadPosition.getBytes()) : null);
		UrlListActivityDataHandler handler = new UrlListActivityDataHandler();
		// The whole extras bundle goes to the presenter as its arguments, alongside the URL
		// derived above.
		BaseListPresenter presenter = new BaseListPresenter.PresenterBuilder().setArguments(arguments).setRefreshable(true).setLoadMoreEnabled(false)
				.setUrl(url).setItemClass(VSCommonItem.class).setPostHandler(handler).build();
		return (T) presenter;
	}

	@Override
	protected Fragment createFragment() {
		String title = getIntent().getExtras().getString("extra_title");
		int titleColorId = ContextCompat.getColor(getApplicationContext(), R.color.theme);
		return new TitlebarRecyclerFragment.TitlebarBuilder().setTitle(title).setShowDownload(false).setShowSearch(false).setTitleColor(titleColorId)
				.setLayoutType(0).setColumnCount(100).setLoadMoreEnabled(false).build();
	}
}
