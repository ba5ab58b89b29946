/*
 * Plain list presenter whose model is a `DetailPresenter`, built from the inherited request
 * parameters and list data. Its constructors are private, so instances come only from
 * `Builder.build`, which passes the builder's configuration to `BaseListPresenter`.
 */
package core.mvp.list;

import core.data.base.VSListData;
import core.mvp.base.BaseModel;
import core.mvp.presenter2.ListPresenter;
import core.mvp.presenter.DetailPresenter;

public class ListPresenterImpl extends BaseListPresenter<VSListData<?>> {
    private ListPresenterImpl() {
    }

    private ListPresenterImpl(Builder builder) {
        super(builder);
    }

    @Override
    protected BaseModel<VSListData<?>> createModel() {
        ListPresenter requestBuilder = buildRequestParams();
        VSListData listData = buildListData();
        return new DetailPresenter(listData, requestBuilder);
    }

    public static class Builder extends BaseListPresenter.PresenterBuilder {

        @Override
        public BaseListPresenter build() {
            return new ListPresenterImpl(this);
        }
    }
}
