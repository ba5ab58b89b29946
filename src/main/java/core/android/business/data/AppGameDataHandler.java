/*
 * Replaces each item whose items array holds exactly one entry with that entry, and the entry
 * takes over the parent's css.
 */
package core.android.business.data;

import core.android.business.data.base.VSCommonItem;
import core.android.business.data.base.VSListData;

import java.util.ArrayList;
import java.util.List;

public class AppGameDataHandler implements VSListData.PostHandler {
    @Override
    public void onPostHandle(VSListData tListData) {
        moveList2Header(tListData.list);
    }

    private void moveList2Header(List<VSCommonItem> list) {
        List<VSCommonItem> headList = new ArrayList<VSCommonItem>(list.size());
        List<VSCommonItem> addList = new ArrayList<VSCommonItem>(list.size());
        for (int i = 0; i < list.size(); i++) {
            VSCommonItem item = list.get(i);
            if(item.items != null && item.items.length == 1) {
                item.items[0].css = item.css;
                addList.add(item.items[0]);
                headList.add(item);
            }
        }
        // Parents are removed only after the loop, so the index-based scan does not skip items.
        list.removeAll(headList);
        // The children are appended at the end, so for [A holding a, B] the list ends as [B, a].
        list.addAll(addList);
    }
}
