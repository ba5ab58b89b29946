/*
 * Shows the update list screen: a single-fragment activity whose list presenter requests the
 * upgrade-updates URL with device information as its request body, and whose title-bar recycler
 * fragment renders the result. The base activity calls setupLayout, createPresenter and
 * createFragment. The page code is stored with setFullFrom before super.onCreate, so it is already
 * in place during those steps. The list can be refreshed but does not load more pages.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vshare.market.R;

import core.data.UpdateDataHandler;
import core.data.UpdateItem;
import core.feature.stats.EventReporter;
import core.feature.stats.StatEventStore;
import core.mvp.base.BasePresenter;
import core.mvp.list.BaseListPresenter;
import core.mvp.presenter2.ListPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.base.TitlebarRecyclerFragment;
import core.url.ApiUrls;

import java.util.HashMap;

public class UpdateActivity extends SingleHttpFragmentActivity {

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-Activity context, such as the
	 * application context, as well as from an Activity.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, UpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void start(Context context) {
		context.startActivity(createIntent(context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String topPageFullFrom = StatEventStore.joinWithPipe("A6", "B6");
		setFullFrom(topPageFullFrom);
		super.onCreate(savedInstanceState);
		// Runs only after super.onCreate has finished, and hands the intent that launched this
		// screen to the event reporter.
		EventReporter.reportPush(this, getIntent());
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.common_fragment_layout);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T extends BasePresenter<?>> T createPresenter() {
		String url = ApiUrls.getUpgradeUpdatesUrl(getApplicationContext());
		// The map is built inside getBody, so device information is gathered when the presenter
		// calls the provider, not when the provider is created here.
		ListPresenter.BodyProvider requestParams = new ListPresenter.BodyProvider() {
			@Override
			public HashMap<String, String> getBody() {
				return ApiUrls.getDeviceInfo(UpdateActivity.this.getApplicationContext());
			}
		};
		UpdateDataHandler handler = new UpdateDataHandler(this);
		// The data handler is given this activity. Load-more is off and refresh is on, so the list
		// is reloaded through refresh rather than by paging further.
		BaseListPresenter presenter = new BaseListPresenter.PresenterBuilder().setUrl(url).setItemClass(UpdateItem.class)
				.setLoadMoreEnabled(false).setRefreshable(true).setPostHandler(handler).setStartPage(2).setRequestParams(requestParams).build();
		return (T) presenter;
	}

	@Override
	protected Fragment createFragment() {
		String title = getResources().getString(R.string.app_imprint_title);
		int titleColorId = getResources().getColor(R.color.ringtone_theme);
		return new TitlebarRecyclerFragment.TitlebarBuilder().setTitle(title).setShowDownload(true).setShowSearch(false).setTitleColor(titleColorId)
				.setLayoutType(0).setColumnCount(100).setLoadMoreEnabled(false).build();
	}
}
