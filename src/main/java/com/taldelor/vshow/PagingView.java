/*
 * Contract for a screen showing a paged list: it reports errors and loading state, refreshes, and
 * exposes its current page and loader.
 */
package com.taldelor.vshow;

import com.taldelor.vshow.web.PagingHttpParams;
import com.taldelor.vshow.web.RequestTask;

public interface PagingView<T> {
    void showError(String errorMsg);

    void setLoadingState(boolean isLoadAll, boolean hasNextPage);

    boolean isLoading();

    void refresh();

    int getCurrentPage();

    RequestTask<? extends PagingHttpParams, T> getLoader();
}
