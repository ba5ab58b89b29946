/*
 * Post-processes a topic detail list in three steps, run in this order by onPostHandle. It drops
 * css 2017 entries that have no children, retypes css 2005 entries as 2032, then reads
 * download-position values from the extra's encoded content and writes them onto every remaining
 * entry. Because removal comes first, positions are only set on entries that stay in the list.
 */
package core.data;

import android.text.TextUtils;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.util.ByteDigest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailDataHandler implements VSListData.PostHandler {
	/**
	 * Nothing resets these fields, so both keep their values from an earlier call when the new
	 * content is missing or has no dash.
	 */
	String listDownload;
	String detailDownload;

	private void removeScreenShot(List<?> list) {
		List<VSCommonItem> toDel = new ArrayList<VSCommonItem>();
		for (int i = 0; i < list.size(); i++) {
			VSCommonItem item = (VSCommonItem) list.get(i);
			if (2017 == item.css) {
				if (null == item.items)
					toDel.add(item);
			}
			if (item.css == 2005) {
				item.css = 2032;
			}
		}
		for (VSCommonItem item : toDel) {
			list.remove(item);
		}
	}

	private void getParameter(VSListData data) {
		if (data.extra != null) {
			try {
				JSONObject obj = new JSONObject(data.extra);
				if (obj.has("content")) {
					String content = obj.getString("content");
					if (!TextUtils.isEmpty(content)) {
						byte[] decode = ByteDigest.decode(content);
						content = new String(decode);
						// The decoded content is expected as "list-detail". With more than one
						// dash, only the first two parts are used. With text such as "abc-", split
						// keeps the trailing empty part as the detail value.
						if (content.trim().contains("-")) {
							// The dash test uses the trimmed text, but the split uses the
							// untrimmed text, so any surrounding whitespace stays in the two
							// values.
							String[] split = content.split("-", -1);
							listDownload = split[0];
							detailDownload = split[1];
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

	private void addData(List<?> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				VSCommonItem item = (VSCommonItem) list.get(i);
				// An empty part leaves that field on the entries unchanged. For example, the empty
				// detail part of "abc-" does not overwrite detailDownloadPosition.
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
		removeScreenShot(data.list);
		getParameter(data);
		addData(data.list);
	}

}
