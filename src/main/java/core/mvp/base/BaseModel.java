/*
 * Connects a ListModel and its ModelStrategy to a presenter. attachPresenter initialises the
 * strategy with the presenter's context and registers for download progress, and loadData and
 * cancelLoad delegate to the strategy. Strategy callbacks for success, error and range changes are
 * passed to the presenter when one is attached. Download progress is applied to the model on the
 * UI thread, and the adapter position of each affected item is reported as an item change. destroy
 * undoes the registration and releases model and strategy.
 */
package core.mvp.base;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.download.support.DownloadProgressListener;
import core.global.Logger;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 数据加载
 */
@SuppressWarnings("unchecked")
public class BaseModel<DataType extends ListModel>
        implements
        DownloadProgressListener ,
        ModelStrategy.Callback,
        Contracts.Model<DataType>
{

    protected final boolean logEnabled;

    protected final String tag;

    private DataType model;
    private ModelStrategy<DataType> strategy;
    private Contracts.ModelCallback presenter;

    public BaseModel(DataType model, ModelStrategy<DataType> strategy) {
        this.logEnabled = false;

        this.tag = getClass().getSimpleName();

        // Both arguments are required; a null one throws NullPointerException before any field is
        // assigned.
        if (strategy == null) {
            throw new NullPointerException("modelStrategy must not be null!");
        }
        if (model == null){
            throw new NullPointerException("model must not be null!");
        }
        this.model = model;
        this.strategy = strategy;
    }

    @Override
    public void attachPresenter(Contracts.ModelCallback presenter) {
        if (presenter == null) {
            throw new NullPointerException("presenter must not be null!");
        }
        this.presenter = presenter;
        // Any NullPointerException thrown by init is swallowed, so registration with the download
        // manager below still happens.
        try{
            strategy.init(presenter.getActivityContext(), model, this);
        }catch (NullPointerException e){
        }
        DownloadManager2.getInstance().addListener(this);
    }

    @Override
    public void destroy() {
        // Cancelling comes first so the strategy stops before it is released; once strategy is
        // null, loadData and cancelLoad do nothing.
        cancelLoad();
        DownloadManager2.getInstance().removeListener(this);
        if (model != null){
            model.onDestroy();
        }
        if (strategy != null) {
            strategy.release();
        }
        model = null;
        strategy = null;
    }

    public void loadData(int type) {
        if (strategy != null) {
            strategy.load(type);
        }
    }

    @Override
    public void onLoadSuccess(int type) {
        if (presenter!=null){
            presenter.onLoadSuccess(type);
        }
    }

    @Override
    public void onLoadError(int type, String info) {
        if (presenter!=null){
            presenter.onLoadError(type, info);
        }
    }

    public void cancelLoad() {
        if (strategy != null) {
            strategy.cancel();
        }
    }

    @Override
    public DataType getModel() {
        return this.model;
    }

    @Override
    public ModelStrategy<DataType> getStrategy() {
        return this.strategy;
    }

    public boolean hasMore() {
        return this.model.hasMoreToLoad();
    }

    protected <T extends Contracts.ModelCallback> T getPresenter() {
        return (T) this.presenter;
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        if (presenter != null) {
            presenter.onItemRangeChanged(positionStart, itemCount);
        }
    }

    @Override
    public void onProgress(final String key, final int progress) {
        // ThreadUtils runs this inline when already on the main thread and posts it to the main
        // looper otherwise.
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The body is guarded because the posted task can run after destroy has nulled
                // model; the resulting NullPointerException is swallowed.
                try {
                    Logger.log(tag, "onNotifyItemChanged" + key);
                    // A single VSCommonItem or a LinkedList of them is handled, using the
                    // adapter_position that ItemAdapter.bindItem stored on each item to name the
                    // row; any other result, including null, notifies nothing.
                    Object obj = model.updateItemValue(key, progress);
                    if (obj instanceof VSCommonItem) {
                        VSCommonItem it = (VSCommonItem) obj;
                        getPresenter().onItemChanged(it.adapter_position);
                    } else if (obj instanceof LinkedList) {
                        LinkedList<VSCommonItem> items = (LinkedList<VSCommonItem>) obj;
                        Iterator<VSCommonItem> iterator = items.iterator();
                        while (iterator.hasNext()) {
                            VSCommonItem item = iterator.next();
                            getPresenter().onItemChanged(item.adapter_position);
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }
}
