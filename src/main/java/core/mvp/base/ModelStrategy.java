package core.mvp.base;

import android.content.Context;

/**
 * Interface defines actions {@link BaseModel#loadData(int)} may use.
 *
 * @param <DataType> - the type of data the model loads.
 */
public interface ModelStrategy<DataType extends ListModel> {
    /**
     * Callback is the BaseModel, which forwards results to its presenter.
     */
    void init(Context context, DataType dataList, Callback callback);

    /**
     * Type uses the same codes as BasePresenter.requestLoad: 0 refresh, 1 load data, 3 load more.
     */
    void load(int type);

    void cancel();

    void release();

    interface Callback {
        void onLoadSuccess(int type);
        void onItemRangeChanged(int positionStart, int itemCount);
        void onLoadError(int type, String info);
    }

}
