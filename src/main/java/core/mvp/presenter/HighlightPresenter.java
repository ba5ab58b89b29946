/*
 * Loads a VSListData through BaseModel and, after each successful page load, scans the whole model
 * list for the first entry whose css is 2014. It then exposes that entry's position through
 * getHighlightIndex.
 */
package core.mvp.presenter;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.mvp.base.BaseModel;
import core.mvp.base.ModelStrategy;

import java.util.List;

public class HighlightPresenter extends BaseModel<VSListData> {

    private int highlightIndex;

    public HighlightPresenter(VSListData model, ModelStrategy<VSListData> strategy) {
        super(model, strategy);
        // -1 means no matching entry has been found yet.
        highlightIndex = -1;
    }

    @Override
    public void onLoadSuccess(int page) {
        super.onLoadSuccess(page);

        List list = getModel().getList();
        if (list == null) return;
        // If no entry matches, the index from an earlier load is kept. Every entry is cast to
        // VSCommonItem, so an entry of any other type throws ClassCastException.
        for (int i = 0; i < list.size(); i++) {
            VSCommonItem item = (VSCommonItem) list.get(i);
            if (2014 == item.css) {
                highlightIndex = i;
                break;
            }
        }
    }

    public int getHighlightIndex() {
        return highlightIndex;
    }
}
