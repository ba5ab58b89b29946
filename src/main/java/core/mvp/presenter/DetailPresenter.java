/*
 * A BaseModel subclass over a ListModel and a strategy that adds no behaviour of its own; destroy
 * only defers to the base class.
 */
package core.mvp.presenter;

import core.mvp.base.BaseModel;
import core.mvp.base.ListModel;
import core.mvp.base.ModelStrategy;

public class DetailPresenter extends BaseModel {

    public DetailPresenter(ListModel model, ModelStrategy strategy) {
        super(model, strategy);
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
