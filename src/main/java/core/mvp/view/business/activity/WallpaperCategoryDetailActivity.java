/*
 * Lists the wallpapers of one category. start passes the category id, title and full-from code as
 * extras. The activity builds a refreshable, paging two-column grid presenter for the category
 * URL, shown under a title bar tinted with the wallpaper theme color.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.base.BasePresenter;
import core.mvp.list.BaseListPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.base.TitlebarRecyclerFragment;
import core.url.ApiUrls;

public class WallpaperCategoryDetailActivity extends SingleHttpFragmentActivity {

	public static void start(Context context, String categoryId, String title, String vsFullForm) {
		Intent intent = new Intent(context, WallpaperCategoryDetailActivity.class);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("category_detail_title", title);
		// The vsFullForm argument is stored under the extra_vsfullfrom key, which onCreate reads
		// back before base creation.
		intent.putExtra("extra_vsfullfrom", vsFullForm);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullFrom(getIntent().getStringExtra("extra_vsfullfrom"));
		super.onCreate(savedInstanceState);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T extends BasePresenter<?>> T createPresenter() {
		String url = ApiUrls.getWallpaperCategoryUrl(getIntent().getStringExtra("category_id"));
		// Load-more is enabled on the presenter so further pages can be requested. The fragment
		// builder below sets its own load-more flag separately.
		BaseListPresenter presenter = new BaseListPresenter.PresenterBuilder().setUrl(url).setRefreshable(true).setLoadMoreEnabled(true)
				.setItemClass(VSCommonItem.class).setLayoutType(2).setColumnCount(2)
				.build();
		return (T) presenter;
	}

	@Override
	protected Fragment createFragment() {
		String title = getIntent().getStringExtra("category_detail_title");
		int titleColorId = getResources().getColor(R.color.wallpaper_theme);
		return new TitlebarRecyclerFragment.TitlebarBuilder().setTitle(title).setTitleColor(titleColorId).setShowDownload(false).setShowSearch(false)
				.setLayoutType(0).setLoadMoreEnabled(false).build();
	}
}
