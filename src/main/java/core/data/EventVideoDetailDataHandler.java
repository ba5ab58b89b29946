/*
 * Adds fixed entries to a loaded video detail list. A recommend label with css 2027 goes after the
 * first entry when there are two or more entries, and a css 5021 entry is appended last.
 */
package core.data;

import android.content.Context;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;

import java.util.List;

public class EventVideoDetailDataHandler implements VSListData.PostHandler {

	private Context mContext;
	
	public EventVideoDetailDataHandler(Context context) {
		mContext = context;
	}
	
	private void addData(List<VSCommonItem> list){
		if(list != null){
			if(list.size() > 1){
				VSCommonItem item = new VSCommonItem();
				item.title = mContext.getString(R.string.recommend);
				item.css = 2027;
				// For example, a single-entry list [A] gets no label and becomes [A, 5021 entry].
				list.add(1, item);
			}
			VSCommonItem item = new VSCommonItem();
			item.css = 5021;
			list.add(item);
		}
	}
	@Override
	public void onPostHandle(VSListData<?> data) {
		addData((List<VSCommonItem>) data.list);
	}

}
