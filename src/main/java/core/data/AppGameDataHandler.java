/*
 * Post-processes a loaded list so that each entry holding exactly one child is replaced by that
 * child, and the child takes the wrapper's css value.
 */
package core.data;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;

import java.util.ArrayList;
import java.util.List;

public class AppGameDataHandler implements VSListData.PostHandler {

	private void moveList2Header(List<VSCommonItem> list){
		List<VSCommonItem> header = new ArrayList<VSCommonItem>(list.size());
		List<VSCommonItem> del = new ArrayList<VSCommonItem>(list.size());
		for(int i =0; i < list.size(); i++){
			VSCommonItem item = list.get(i);
			if(null != item.items && item.items.length == 1){
				item.items[0].css = item.css;
				header.add(item.items[0]);
				del.add(item);
			}
		}
		// Wrappers are removed first and the children appended afterwards, so the unwrapped items
		// end up after all other entries, in their original relative order.
		list.removeAll(del);
		list.addAll(header);
	}
	@Override
	public void onPostHandle(VSListData data) {
		moveList2Header(data.list);
	}

}
