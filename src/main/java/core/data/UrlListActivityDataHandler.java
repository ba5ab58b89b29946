/*
 * Reads two report-position strings from the list's extra JSON and stamps them on every item of
 * the list. onPostHandle must call getParameter before addData, because addData only reads the two
 * fields that getParameter sets.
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

public class UrlListActivityDataHandler implements VSListData.PostHandler {
	
	String listDownload;
	String detailDownload;

    /**
     * A missing key, empty content, a decode or JSON failure, or text without a dash leaves both
     * fields as they were, including values kept from an earlier call on this handler.
     */
    private void getParameter(VSListData vsld){
    	if(vsld.extra != null){
    		try {
    			JSONObject jobj = new JSONObject(vsld.extra);
    			if(jobj.has("content")){
    				String content = jobj.getString("content");
    				if (!TextUtils.isEmpty(content)) {
						byte[] binaryData = ByteDigest.decode(content);
						String url = new String(binaryData);
						if (url.trim().contains("-")) {
							// Limit -1 keeps empty parts, so "a-b-c" gives list "a" and detail "b"
							// and ignores the rest, while "a-" gives an empty detail that addData
							// skips.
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
     * description: 添加url列表Item上报来源
     */
    private void addData(List<?> list){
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
    public void onPostHandle(VSListData<?> vsld) {
       getParameter(vsld);
       addData(vsld.list);
    }

}
