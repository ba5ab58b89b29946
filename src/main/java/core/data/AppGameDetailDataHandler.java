/*
 * Prunes and retypes entries of a loaded detail list by css value, and uses a stored preference
 * and the network state in the css 2011 case. Matches are collected during the index loop and
 * removed after it, so the loop's indices never shift.
 */
package core.data;

import android.content.Context;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.util.NetworkUtils;
import core.preference.VSPref;

import java.util.ArrayList;
import java.util.List;

public class AppGameDetailDataHandler implements VSListData.PostHandler {

	private Context context;
	
	public AppGameDetailDataHandler(Context context){
		this.context = context;
	}
	
	private void removeScreenShot(List<?> list){
		List<VSCommonItem> toDel = new ArrayList<VSCommonItem>();
		for(int i =0; i < list.size(); i++){
			VSCommonItem item = (VSCommonItem)list.get(i);
			// A css 2011 entry is dropped when it has no children, or when SHOW_APP_SCREENSHOT is
			// set and the network is connected.
			if(2011 == item.css){
                if(item.items == null)
                    toDel.add(item);
                else if(VSPref.getBoolean(context, "SHOW_APP_SCREENSHOT") && NetworkUtils.isNetworkConnected(context))
                    toDel.add(item);
            }else if(1003 == item.css){
                if(null == item.items)
                    toDel.add(item);
            }else if(2014 == item.css) {
				if (item.items == null)
					toDel.add(item);
				else if (item.items.length <= 3) {
					// A 2014 entry with three or fewer children stays in the list and is retyped
					// as 1003. For example, two children keep it as a 1003 entry.
					item.css = 1003;
				}
			}else if(item.items == null && 2014 == item.css) {
				toDel.add(item);
            }
		}
		for(VSCommonItem item : toDel){
			list.remove(item);
		}
	}
	@Override
	public void onPostHandle(VSListData data) {
		removeScreenShot(data.list);
	}

}
