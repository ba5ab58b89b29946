/*
 * Base for lazy-loaded list screens that fetch pages through a DataLoader attached to a
 * CommonPullToRefresh layout. onViewCreated builds the loader from the subclass's getLoader and
 * getCurrentPage, routes its loading, data and error callbacks back into the fragment, and then
 * sets up the RecyclerView with createAdapter. List data goes to the adapter through one of two
 * methods chosen by the pull-down flag, and the page size decides whether more data remains.
 */
package com.taldelor.vshow.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import b.a.a.a.h;

import com.taldelor.vshow.PagingView;
import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.view.pulltorefresh.CommonPullToRefresh;
import com.taldelor.vshow.view.pulltorefresh.DataLoader;

import java.util.List;

public abstract class PagedListFragment<T, E> extends LazyLoadFragment implements PagingView<T> {
    protected CommonPullToRefresh refreshLayout;
    protected h<E> adapter;
    protected RecyclerView recyclerView;


    /**
     * 提示消息并结束加载，再根据 isLoading() 显示错误界面或刷新。
     */
    protected void onLoadError(String errorMsg) {
        showMessage(errorMsg);
        // This also runs after every successful load, with a null message. In that case no toast
        // appears, but load-more still ends.
        refreshLayout.finishLoadMore();
        boolean isAutoLoad = isLoading();
        if (isAutoLoad) {
            showError(errorMsg);
        } else {
            refresh();
        }
    }

    @Override
    public void onViewCreated (android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (CommonPullToRefresh) findView(ResourceIds.Id2.refresh_layout);
        DataLoader<T> loader = new DataLoader<T>(getLoader(), getCurrentPage(), new DataLoader.LoadCallback<T>() {
            @Override
            public void onLoadingChange(boolean isLoading, boolean pullDown) {
                if (isLoading && pullDown) {
                    refresh();
                }
                setLoadingState(isLoading, pullDown);
            }

            @Override
            public void onData(T data, boolean append) {
                onDataLoaded(data, append);
                // The null message reuses the end-of-load steps. showMessage still hides the
                // loading indicator but shows no toast for empty text.
                onLoadError(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                onLoadError(errorMsg);
            }
        });
        refreshLayout.setDataLoader(loader);

        setupRecyclerView();
    }

    protected void setupRecyclerView() {
        recyclerView = findView(ResourceIds.Id2.content_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(createAdapter());
    }

    protected void updateList(List<E> results, boolean isPullDown) {
        if (isPullDown) {
            adapter.b(results);
        } else {
            adapter.a(results);
        }

        // getCurrentPage acts as the page size: a result at least that long means another page may
        // exist. With 50, a page of 50 items keeps load-more on, and 49 turns it off.
        refreshLayout.setHasMoreData(results.size() >= getCurrentPage());
    }

    public void onDataLoaded (T data, boolean isPullDown) {
        // Data that is not a List is ignored; the cast to List<E> is unchecked.
        if (data instanceof List) {
            updateList((List<E>) data, isPullDown);
        }
    }

    @Override
    protected void loadData () {
    }

    abstract h<E> createAdapter();

    @Override
    protected void initData (Bundle savedInstanceState) {
    }

    @Override
    protected void initViews () {
    }
}
