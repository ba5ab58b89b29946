/*
 * Pages through a RequestTask and reports results, errors and loading changes to a LoadCallback.
 * refresh requests page 0 with the configured page size, and loadMore requests the page after the
 * last one that succeeded. currentPage advances only in success handlers, so a failed load-more
 * asks for the same page again next time. hasMore changes only through setHasMore, and while it is
 * false loadMore does nothing.
 */
package com.taldelor.vshow.view.pulltorefresh;

import com.taldelor.vshow.web.ObjectResponseHandler;
import com.taldelor.vshow.web.PagingHttpParams;
import com.taldelor.vshow.web.RequestTask;

/**
 * DataLoader
 * 对RequestTask的封装
 */
public class DataLoader<T> {

    private int pageSize;//分页大小
    /**
     * Set to 0 after a refresh succeeds and to the requested page after a load-more succeeds; a
     * failure leaves it unchanged.
     */
    private int currentPage;//当前是第几页
    private boolean hasMore;//是否还有更多数据可以加载

    /*数据源*/
    private RequestTask<? extends PagingHttpParams, T> dataSource;

    private LoadCallback<T> callback;

    public DataLoader(RequestTask<? extends PagingHttpParams, T> dataSource, int pageSize, LoadCallback<T> callback) {
        this.dataSource = dataSource;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    /**
     * 请求初始化数据(第1页）
     */
    public void refresh(boolean showLoading) {
        // The call is dropped unless the task reports finished or done, and then no loading change
        // is reported either.
        if (dataSource != null && (dataSource.isFinished() || dataSource.isDone())) {
            dataSource.params.pageNo = 0;
            dataSource.params.pageSize = pageSize;
            dataSource.execute(new ObjectResponseHandler<T>() {
                @Override
                public void onFailure(int resultCode, String message) {
                    if (callback != null) {
                        callback.onError(resultCode, message);
                    }
                }

                @Override
                public void onResult(T data) {
                    currentPage = 0;
                    if (callback != null) {
                        callback.onData(data, true);
                    }
                }
            });

            if (callback != null) {
                // Reported right after execute is called, before any result arrives; the true flag
                // marks a first-page load.
                callback.onLoadingChange(showLoading, true);
            }
        }
    }

    /**
     * 加载下一页
     */
    public void loadMore(boolean showLoading) {
        if (dataSource != null && hasMore) {
            // Example: after a refresh currentPage is 0, so this asks for page 1; if page 1 fails,
            // currentPage stays 0 and the next call asks for page 1 again.
            final int nextPage = currentPage + 1;
            // pageSize is not written here; it keeps the value the last refresh set.
            dataSource.params.pageNo = nextPage;
            dataSource.execute(new ObjectResponseHandler<T>() {
                @Override
                public void onFailure(int resultCode, String message) {
                    if (callback != null) {
                        callback.onError(resultCode, message);
                    }
                }

                @Override
                public void onResult(T data) {
                    currentPage = nextPage;
                    if (callback != null) {
                        // false tells the callback this page follows earlier ones rather than
                        // replacing them.
                        callback.onData(data, false);
                    }
                }
            });
            if (callback != null) {
                callback.onLoadingChange(showLoading, false);
            }
        }
    }

    /**
     * 视图分离或加载结束时调用
     */
    public void cancel() {
        if (dataSource != null) {
            // CommonPullToRefresh calls this on detach and after each finishLoadMore.
            dataSource.cancel();
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    /**
     * 数据加载回调接口
     */
    public interface LoadCallback<P> {

        /**
         * 请求出错
         */
        void onError(int resultCode, String message);

        /**
         * 返回业务数据
         */
        void onData(P data, boolean refresh);


        /**
         * 可以根据自身需求控制可以是否显示DialogLoading
         */
        void onLoadingChange(boolean show, boolean refresh);
    }
}
