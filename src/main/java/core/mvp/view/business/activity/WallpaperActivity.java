/*
 * Hosts the wallpaper section as a tabbed view pager. Tab positions 0 to 2 each pair a recycler
 * fragment with a list presenter that requests a fixed endpoint, and getTabCode gives each
 * position its page code. In onCreate, when the shortcut preference allows it, createShortcut is
 * called and the flag is then written false. Destroying this screen starts the home activity.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.base.Contracts;
import core.mvp.list.BaseListPresenter;
import core.mvp.view.base.BaseRecyclerFragment;
import core.mvp.view.base.HttpViewPagerActivity;
import core.preference.VSPref;
import core.util.NetworkUtils;

public class WallpaperActivity extends HttpViewPagerActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, WallpaperActivity.class);
		// setFlags replaces any flags already on the intent. CLEAR_TOP brings an existing instance
		// forward by removing the activities above it, instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String pageCode = "A4";
		setFullFrom(pageCode);
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		// Both the int and the boolean stored under the same key are read. The shortcut is made
		// only when the int counts as default and the boolean is true.
		boolean isDefaultValue = VSPref.isDefault(VSPref.getInt(context, "WALLPAPER_SHORT_CUT"));
		boolean isEnabled = VSPref.getBoolean(context, "WALLPAPER_SHORT_CUT");
		// The shortcut is created once, then the flag is cleared
		if (isDefaultValue && isEnabled) {
			NetworkUtils.createShortcut(this);
			VSPref.setUserValue(context, false, "WALLPAPER_SHORT_CUT");
		}
	}

	@Override
	protected void onDestroy() {
		// Called before super.onDestroy, so every path that destroys this screen opens the home
		// activity.
		HomeActivity.start(this, false);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleRes(R.string.dock_wallPaper);
		setThemeColor(ContextCompat.getColor(getApplicationContext(), R.color.wallpaper_theme));
		loadPages();
	}

	@Override
	protected void setupTabs() {
		setTabs(R.array.wallpaper, 1);
	}

	@Override
	protected Fragment createFragment(int position, String id) {
		// The tab position doubles as the fragment's layout type, so tab 0 uses layout 0, tab 1
		// uses layout 1, and so on.
		return new BaseRecyclerFragment.Builder().setLayoutType(position).setColumnCount(160).build();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Contracts.Presenter createPresenter(int position, String id) {
		String url = null;
		BaseListPresenter presenter = null;
		switch (position) {
		case 0:
			url = "http://api.appstore.example/api/wallpaper/category/";
			break;

		case 1:
			url = "http://api.appstore.example/api/wallpaper/mode/?module=hot";
			break;

		case 2:
			url = "http://api.appstore.example/api/wallpaper/topic/";
			break;

		default:
			break;
		}
		// Tabs 0 and 1 get a two-column grid with layout type 2, and tab 2 uses the builder's
		// defaults. Any other position leaves both url and presenter null, so null is returned.
		if (position == 0 || position == 1) {
			presenter = new BaseListPresenter.PresenterBuilder().setUrl(url).setLayoutType(2)
					.setColumnCount(2).setItemClass(VSCommonItem.class).build();
		} else if (position == 2) {
			presenter = new BaseListPresenter.PresenterBuilder().setUrl(url).setItemClass(VSCommonItem.class).build();
		}
		return presenter;
	}

	@Override
	protected String getTabCode(int position) {
		// Positions outside 0 to 2 return null.
		String pageCode = null;
		if (position == 0) {
			pageCode = "B1";
		} else if (position == 1) {
			pageCode = "B3";
		} else if (position == 2) {
			pageCode = "B4";
		}
		return pageCode;
	}
}
