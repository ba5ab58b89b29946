/*
 * Adds fixed entries to a loaded evaluation detail list. A recommend label with css 2027 goes
 * after the first entry when there are at least two entries, and a css 5022 entry is always
 * appended at the end.
 */
package core.data;

import android.content.Context;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;

import java.util.List;

public class EventEvaluateDetailDataHandler implements VSListData.PostHandler{

	private Context mContext;
	
	public EventEvaluateDetailDataHandler(Context context) {
		mContext = context;
	}
	
	private void addData(List<VSCommonItem> list){
		if(list != null){
			if(list.size() > 1){
				VSCommonItem item = new VSCommonItem();
				item.title = mContext.getString(R.string.recommend);
				item.css = 2027;
				// For example, [A, B] becomes [A, label, B, 5022 entry].
				list.add(1, item);
			}
			VSCommonItem item = new VSCommonItem();
			item.css = 5022;
			list.add(item);
		}
	}
	@Override
	public void onPostHandle(VSListData<?> data) {
		addData((List<VSCommonItem>) data.list);
	}

}
