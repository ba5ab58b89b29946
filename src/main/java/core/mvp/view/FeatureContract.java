/*
 * Pairs a feature model, which refreshes and serves FeatureItem lists grouped into sections along
 * with a page count, with a view callback that receives item clicks and load and finish notices.
 */
package core.mvp.view;

import core.adapter.Section;
import core.mvp.Model;
import core.feature.item.FeatureItem;
import core.mvp.base.Contracts;

import java.util.List;

public interface FeatureContract {

    interface Presenter extends Model<View> {

        void onRefresh();

        int getPageCount();

        List<Section<FeatureItem>> getItems();
    }

    //IView
    interface View extends Contracts.ModelCallback {

        void onItemClick(FeatureItem item);

        void onLoad();

        void onFinish();
    }
}
