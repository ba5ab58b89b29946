/*
 * Reads download position labels from the list's extra JSON and writes them onto every item,
 * without filtering or changing any items.
 */
package core.android.business.data;

import android.text.TextUtils;

import core.android.business.data.base.VSCommonItem;
import core.android.business.data.base.VSListData;
import core.android.business.util.ByteHasher;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlListActivityDataHandler implements VSListData.PostHandler {
	/**
	 * These are kept between calls, so a later list without a usable content field reuses the
	 * labels read before.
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
						// The decoded content is split only if it contains a dash. "3-7" yields
						// list 3 and detail 7, and any further parts are ignored.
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
				// Empty labels leave the item's own positions untouched.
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
	public void onPostHandle(VSListData<?> data) {
		getParameter(data);
		addData(data.list);
	}

}
