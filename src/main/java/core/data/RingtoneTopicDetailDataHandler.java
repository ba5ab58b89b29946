/*
 * Reads a download-position value from the extra JSON's encoded content field and sets it as
 * listDownloadPosition on every list entry. getParameter must run before addData, as onPostHandle
 * does, because addData reads the field that getParameter sets.
 */
package core.data;

import android.text.TextUtils;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.util.ByteDigest;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RingtoneTopicDetailDataHandler implements VSListData.PostHandler {
	/**
	 * This field is never reset, so it keeps the previous call's value when the new extra has no
	 * usable content.
	 */
	String listDownload;

	private void getParameter(VSListData data) {
		if (data.extra != null) {
			try {
				JSONObject obj = new JSONObject(data.extra);
				if (obj.has("content")) {
					String content = obj.getString("content");
					if (!TextUtils.isEmpty(content)) {
						byte[] decode = ByteDigest.decode(content);
						// The decoded bytes are turned into text with the platform default
						// charset, and surrounding whitespace is trimmed off.
						content = new String(decode);
						listDownload = content.trim();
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
				if (!TextUtils.isEmpty(listDownload)) {
					item.listDownloadPosition = listDownload;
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
