/*
 * Post-processes a topic detail list. It drops some items and changes one display type to another,
 * then reads download position labels from the list's extra JSON and writes them onto every
 * remaining item.
 */
package core.android.business.data;

import android.text.TextUtils;

import core.android.business.data.base.VSCommonItem;
import core.android.business.data.base.VSListData;
import core.android.business.util.ByteHasher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailDataHandler implements VSListData.PostHandler {
	/**
	 * These are kept between calls, so a later list without a usable content field still gets the
	 * labels read earlier.
	 */
	String listDownload;
	String detailDownload;

	/**
	 * 获取下载下标
	 * 
	 * @param data
	 */
	private void getParameter(VSListData data) {
		if (data.extra != null) {
			JSONObject object;
			try {
				object = new JSONObject(data.extra);
				if (object.has("content")) {
					String s = object.getString("content");
					if (!TextUtils.isEmpty(s)) {
						byte[] a = ByteHasher.decode(s);
						s = new String(a);
						// The decoded text is split at dashes and only the first two parts are
						// used. "3-7" gives list 3 and detail 7, while "3-" gives detail "", which
						// addData then skips.
						if (s.trim().contains("-")) {
							String[] ary = s.split("-", -1);
							listDownload = ary[0];
							detailDownload = ary[1];
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	private void addData(List<?> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {

				VSCommonItem item = (VSCommonItem) list.get(i);
				if (!TextUtils.isEmpty(listDownload)) {
					item.listDownloadPosition = listDownload;
				}
				if (!TextUtils.isEmpty(detailDownload)) {
					item.detailDownloadPosition = detailDownload;
				}
			}
		}
	}

	@Override
	public void onPostHandle(VSListData data) {
		List list = data.list;
		// Removal runs first so that dropped items never get positions. data.list must be
		// non-null, because removeScreenShot indexes it without a check.
		removeScreenShot(list);
		getParameter(data);
		addData(data.list);

	}

	private void removeScreenShot(List<?> list) {

		// Matches are collected first and removed afterwards, so the index loop is not disturbed
		// by the list shrinking.
		List<VSCommonItem> matchList = new ArrayList<VSCommonItem>();

		for (int i = 0; i < list.size(); i++) {
			VSCommonItem item = (VSCommonItem) list.get(i);
			if (2017 == item.css && item.items == null) {
				matchList.add(item);
			}
			//将大图换成大图（含标签）2032
			if (item.css == 2005) {
				item.css=2032;			
			}			
		}

		for (VSCommonItem item : matchList) {
			list.remove(item);
		}
	}

}
