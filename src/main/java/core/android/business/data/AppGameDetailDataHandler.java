/*
 * Prunes detail-page items by css and by whether they carry child items; for css 2011 it also
 * checks a screenshot preference and the network type. Removals are collected first and applied
 * after the scan, so the index loop sees every item.
 */
package core.android.business.data;

import android.content.Context;

import core.android.business.data.base.VSCommonItem;
import core.android.business.data.base.VSListData;
import core.android.business.preference.VSPref;
import core.android.business.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGameDetailDataHandler implements VSListData.PostHandler {

	private Context context;

	public AppGameDetailDataHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onPostHandle(VSListData tListData) {
		removeScreenShot(tListData.list);
	}

	/**
	 * Appends an ad placeholder with css 5000 and jump_css 1, but only when the ADS_IS_SHOW
	 * preference is true.
	 */
	private void insertAd(List<VSCommonItem> list) {
		boolean isShow = VSPref.getBoolean(context, "ADS_IS_SHOW");
		if (!isShow) {
			return;
		}
		VSCommonItem ad = new VSCommonItem();
		ad.css = 5000;
		ad.jump_css = 1;
		list.add(ad);
	}

	private void removeScreenShot(List<?> list) {
		List<VSCommonItem> tempList = new ArrayList<VSCommonItem>();
		for (int i = 0; i < list.size(); i++) {
			VSCommonItem item = (VSCommonItem) list.get(i);
			// A css 2011 item with no children is always dropped; one with children is dropped
			// only when SHOW_APP_SCREENSHOT is true and the device is on a mobile network.
			if (2011 == item.css) {
				if (item.items == null) {
					tempList.add(item);
				} else {
					boolean isShow = VSPref.getBoolean(context,
							"SHOW_APP_SCREENSHOT");
					if (isShow) {
						if (DeviceInfo.isMobileNetwork(context)) {
							tempList.add(item);
						}
					}
				}

			} else if (1003 == item.css) {
				if (item.items == null) {
					tempList.add(item);
				}
			} else if (2014 == item.css) {
				if (item.items == null) {
					tempList.add(item);
				} else {
					// A 2014 group with at most three children is kept but relabeled 1003; larger
					// groups keep 2014.
					if (item.items.length <= 3) {
						item.css = 1003;
					}
				}
			} else if (item.items == null
					&& 2014 == item.css) {
				tempList.add(item);
			}
		}
		for (VSCommonItem vsCommonItem : tempList) {
			list.remove(vsCommonItem);
		}
	}
}
