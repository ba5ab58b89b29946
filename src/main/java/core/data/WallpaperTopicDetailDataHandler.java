/*
 * Works the same way as the URL list handler: getParameter decodes extra's content into the part
 * before the first dash and the part after it, and addData copies each non-empty part onto every
 * item.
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

/**
 * 
 * Description: 解析VSListData的extra, 为Item设置上报来源
 *
 */
public class WallpaperTopicDetailDataHandler implements VSListData.PostHandler {
	
	String listDownload;
	String detailDownload;

    /**
     * JSON and decode failures are only printed, so a bad extra leaves the earlier values of both
     * fields in place.
     */
    private void getParameter(VSListData vsld){
    	if (vsld.extra != null) {
    		try {
    			JSONObject jobj = new JSONObject(vsld.extra);
    			if (jobj.has("content")) {
    				String content = jobj.getString("content");
    				if (!TextUtils.isEmpty(content)) {
						byte[] binaryData = ByteDigest.decode(content);
						String url = new String(binaryData);
						if (url.trim().contains("-")) {
							String[] arr = url.split("-", -1);
							listDownload = arr[0];
							detailDownload = arr[1];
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
     * 
     * description: 添加壁纸专题详情Item上报来源
     */
    private void addData(List<?> list){
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				VSCommonItem item = (VSCommonItem) list.get(i);
				// An empty or missing part keeps each item's prior value, which is the
				// constructor's UnKnow placeholder unless it was set already.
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
    public void onPostHandle(VSListData<?> vsld) {
       getParameter(vsld);
       addData(vsld.list);
    }

}
