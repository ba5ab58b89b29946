/*
 * Thin generic presenter layer over BasePresenter for list models; both lifecycle overrides only
 * delegate to the superclass.
 */
package core.mvp.list;

import android.content.Context;

import core.mvp.base.BasePresenter;
import core.mvp.base.ListModel;

public abstract class AbstractPresenter<DataType extends ListModel> extends BasePresenter<DataType> {

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
