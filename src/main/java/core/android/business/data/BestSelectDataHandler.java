/*
 * Splits header items out of the list and into the public headerList, and flattens single-child
 * cards. Then it stores the client IP that the server sent in the extra JSON.
 */
package core.android.business.data;

import android.text.TextUtils;

import core.android.business.data.base.VSCommonItem;
import core.android.business.data.base.VSListData;
import core.android.business.global.VSApplication;
import core.android.business.preference.VSPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BestSelectDataHandler implements VSListData.PostHandler {
    /**
     * Survives across onPostHandle calls: it is cleared only when a css 1001 item appears, and
     * otherwise new header items are appended to the old ones.
     */
    public List<VSCommonItem> headerList = new ArrayList<>();

    @Override
	public void onPostHandle(VSListData data) {
		moveList2Header(data.list);
		saveIp(data.extra);
	}

	private void saveIp(String extra) {
		if(!TextUtils.isEmpty(extra)){
			try {
				JSONObject jsonObject = new JSONObject(extra);
				if(jsonObject.has("client_ip")){
					// Stores the raw JSON value under CLIENT_IP; malformed extra JSON is printed
					// and ignored.
					VSPref.set(VSApplication.getAppContext(), "CLIENT_IP", jsonObject.get("client_ip"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void moveList2Header(List<VSCommonItem> list) {
        List<VSCommonItem> headList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            VSCommonItem item = list.get(i);
            if(item.css == 1001){
				// A 1001 item restarts headerList, so header items before it leave the list but
				// are dropped from headerList. For [X 1101, Y 1001, Z 1101, W], headerList is [Y,
				// Z] and the list is [W].
				headerList.clear();
                headerList.add(item);
                headList.add(item);
             }else if(item.css == 1101 || TextUtils.equals(item.title, "Icons Menu")){
                 headerList.add(item);
                 headList.add(item);
             }
        }
        for (VSCommonItem item : headList) {
            list.remove(item);
        }

        for (int i = 0; i < list.size(); i++) {
            VSCommonItem item = list.get(i);
            if(item.items != null && item.items.length == 1) {
                // A 1005 card takes its only child's picture, title, jump target, download
                // position and description; a 2005 card instead passes its css down to the child.
                if(item.css == 1005) {
                    item.picture = item.items[0].picture;
                    item.title = item.items[0].title;
                    item.jump_css_value = item.items[0].jump_css_value;
                    item.jump_css = item.items[0].jump_css;
                    item.detailDownloadPosition = item.items[0].detailDownloadPosition;
                    item.description = item.items[0].description;
                } else if(item.css == 2005) {
                    item.items[0].css = 2005;

                }
            } 
        }
    }
}
