/*
 * Keeps at most two ad items with css 5003 and relabels the second one as 5004. It drops content
 * items whose expire_time formats as "expired", then rebuilds the list by alternating ads and
 * content.
 */
package core.data;

import android.text.TextUtils;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingDataHandler implements VSListData.PostHandler {
	@Override
	public void onPostHandle(VSListData tListData) {
		reorderData(tListData.list);
	}

	private void reorderData(List<VSCommonItem> list) {
		List<VSCommonItem> allAds = new ArrayList<VSCommonItem>();
		List<VSCommonItem> contentDatas = new ArrayList<VSCommonItem>();

		for (int i = 0; i < list.size(); i++) {
			VSCommonItem item = list.get(i);
			// Ad items skip the expiry check, and any ad after the second is discarded.
			if (item.css == 5003) {
				if (allAds.size() == 0) {
					item.css = 5003;
					allAds.add(item);
				} else if (allAds.size() == 1) {
					item.css = 5004;
					allAds.add(item);
				}

			} else {
				String time = TimeFormatter.format(item.expire_time);
				if (TextUtils.equals(time, "expired")) {
				} else {
					contentDatas.add(item);
				}
			}
		}

		// If either group is empty, the list becomes the other group alone, or stays empty when
		// both are.
		if (allAds.isEmpty() || contentDatas.isEmpty()) {
			list.clear();
			if (allAds.isEmpty()) {
				list.addAll(contentDatas);
			}
			if (contentDatas.isEmpty()) {
				list.addAll(allAds);
			}
			return;
		}

		// interleave ads with content items
		list.clear();
		// For ads [A1, A2] and content [c1, c2, c3], the loop yields A1, c1, A2, c2, c3.
		int length = Math.max(contentDatas.size(), allAds.size());
		for (int i = 0; i < length; i++) {
			if (allAds.size() > i) {
				list.add(allAds.get(i));
			}
			if (contentDatas.size() > i) {
				list.add(contentDatas.get(i));
			}

		}
	}
}
