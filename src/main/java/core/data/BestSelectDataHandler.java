/*
 * Prepares a featured-page list in three steps. Header-type entries are moved out into headerList,
 * single-child entries with css 1005 or 2005 are adapted in place, and values from the response's
 * extra JSON are written to preferences. onPostHandle runs the list steps before the preference
 * step. headerList is an instance field that is cleared only when an ads entry appears, so calling
 * the handler again on the same instance adds to what it already holds.
 */
package core.data;

import android.text.TextUtils;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.global.VSApplication;
import core.preference.VSPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BestSelectDataHandler implements VSListData.PostHandler {
	public List<VSCommonItem> headerList = new ArrayList<VSCommonItem>();
	private void moveList2Header(List<VSCommonItem> list){
		List<VSCommonItem> del = new ArrayList<VSCommonItem>();
		for(int i =0; i < list.size(); i++){
			VSCommonItem item = list.get(i);
			if (item.css == 1001) {
				if(TextUtils.equals("ads",item.view_type)){ //可能有多个广告，取最后一个
					// Clearing also drops any 1101 or Icons Menu entries collected earlier in this
					// scan. An ads entry that comes after them therefore leaves only itself in
					// headerList.
					headerList.clear();
					headerList.add(item);
					del.add(item);
				}
			}else if (item.css == 1101 || TextUtils.equals(item.title, "Icons Menu")) {
				headerList.add(item);
				del.add(item);
			}
		}
		// Removing by object after the scan keeps the index loop above from skipping entries.
		for(VSCommonItem item : del){
			list.remove(item);
		}
		
		for(int i =0; i < list.size(); i++){
			VSCommonItem item = list.get(i);
			if(null != item.items && item.items.length == 1){
				// For css 1005, the lone child's picture, title, jump and position fields are
				// copied up onto the wrapper. For css 2005, the wrapper's css is pushed down onto
				// the child instead.
				if(item.css == 1005){
					item.picture = item.items[0].picture;
					item.title = item.items[0].title;
					item.jump_css_value = item.items[0].jump_css_value;
					item.jump_css = item.items[0].jump_css;
					item.detailDownloadPosition = item.items[0].detailDownloadPosition;
					item.description = item.items[0].description;
				}else if(item.css == 2005){
					item.items[0].css = item.css;
				}
			}
		}
	}
	private void saveIp(String extra){
		/** 保存client_ip */
		if (!TextUtils.isEmpty(extra)) {
			VSApplication instance = VSApplication.getInstance();
			try {
				JSONObject jsonObject = new JSONObject(extra);
				if (jsonObject.has("client_ip"))
					VSPref.set(instance, "CLIENT_IP", jsonObject.get("client_ip"));
				if(jsonObject.has("instawally_apk"))
					VSPref.set(instance, "INSTAWALLY_APK", jsonObject.get("instawally_apk"));
				if(jsonObject.has("recom_instawally"))
					if (VSPref.isDefault(VSPref.getInt(instance, "RECOMMEND_INSTAWALLY"))) 
						VSPref.set(instance, "RECOMMEND_INSTAWALLY", jsonObject.get("recom_instawally"));
				if(jsonObject.has("instawally_appid"))
					VSPref.set(instance, "INSTAWALLY_APPID", jsonObject.get("instawally_appid"));
				if(jsonObject.has("instawally_version_code"))
					VSPref.set(instance, "INSTAWALLY_VERSION", jsonObject.get("instawally_version_code"));
				if(jsonObject.has("bind_install"))
					if (VSPref.isDefault(VSPref.getInt(instance, "BIND_INSTAWALLY")))
						VSPref.set(instance, "BIND_INSTAWALLY", jsonObject.get("bind_install"));
				if(jsonObject.has("make_desk_quick_icon"))
					if (VSPref.isDefault(VSPref.getInt(instance, "WALLPAPER_SHORT_CUT")))
						VSPref.set(instance, "WALLPAPER_SHORT_CUT", jsonObject.get("make_desk_quick_icon"));
				
			} catch (JSONException e1) {
				// If the extra string is not valid JSON, nothing is written, and the error is only
				// logged.
				e1.printStackTrace();
				return;
			}  
		}
	}
	@Override
	public void onPostHandle(VSListData data) {
		moveList2Header(data.list);
		saveIp(data.extra);
	}
	
}
