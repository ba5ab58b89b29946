/*
 * Base fragment that holds back its data load until it is both attached to an activity and visible
 * to the user, and turns visibility changes into onVisible, onFirstInvisible and onInvisible
 * callbacks. onActivityCreated and the first setUserVisibleHint(true) each reach lazyLoad or
 * loadData, and the shared isDataLoaded and isFirstVisible flags make loadData run once, whichever
 * call comes first. onResume and onPause raise the visible and invisible callbacks only while the
 * hint is true, and the first resume is skipped. onCreateView builds the view once through the
 * abstract initLayout, initViews and initData, then reuses it.
 */
package com.taldelor.vshow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldelor.vshow.util.DisplayUtil;

public abstract class LazyLoadFragment extends Fragment {

    /**
     * 视图是否已经初始化
     */
    protected boolean isDataLoaded = false;
    /**
     * 跳过第一次onResume中的onVisible()调用
     */
    protected boolean isFirstResume = true;

    /**
     * 是否第一次可见，不可见转可见 是 true 否 false
     */
    protected boolean isFirstVisible = true;

    /**
     * 是否第一次不可见，可见转不可见 是 true 否 false
     */
    protected boolean isFirstInvisible = true;

    /**
     * 布局view
     */
    protected View rootView;

    /**
     * 和 setUserVisibleHint 配合。
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment is already visible here. Outside a pager the hint keeps its default of
        // true. The code loads now and sets both flags, so a later visible hint goes to onVisible
        // instead of loading again.
        if (getUserVisibleHint()) {
            isDataLoaded = true;
            isFirstVisible = false;
            loadData();
        } else {
            // The fragment is not yet visible, so lazyLoad only sets isDataLoaded. The first
            // visible hint then finds the flag set and loads.
            lazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes right after creation, which onActivityCreated already covers.
        // Only later resumes report onVisible.
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            if (getUserVisibleHint()) {
                onVisible();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onInvisible();
        }
    }

    /**
     * 根据可见性分发懒加载以及可见、不可见回调
     *
     * @param isVisibleToUser isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                lazyLoad();
            } else {
                onVisible();
            }
        } else {
            if (isFirstInvisible) {
                isFirstInvisible = false;
                onFirstInvisible();
            } else {
                onInvisible();
            }
        }
    }

    /**
     * 第一次对用户可见，这时进行懒加载
     */
    public synchronized void lazyLoad() {
        // Works as a meeting point of two calls: the first only sets the flag, the second loads.
        // For example, if the fragment is hidden at creation, onActivityCreated sets the flag, and
        // the first visible hint then calls here again and runs loadData.
        if (isDataLoaded) {
            loadData();
        } else {
            isDataLoaded = true;
        }
    }

    /**
     * 当fragment对用户可见时回调该方法
     */
    public void onVisible() {

    }

    /**
     * 第一次对用户不可见时，此方法会被调用一次
     */
    public void onFirstInvisible() {

    }

    /**
     * 当fragment对用户不可见时回调该方法
     */
    public void onInvisible() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initLayout must assign rootView, as inflateLayout does, or null is returned as the view.
        if (rootView == null) {
            initLayout(savedInstanceState);
            initViews();
            initData(savedInstanceState);
        } else {
            // A reused view may still be attached to the previous container. It is detached first,
            // because a view that already has a parent can't be added to another.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    protected void inflateLayout(@LayoutRes int layoutId) {
        rootView = getActivity().getLayoutInflater().inflate(layoutId, null);
    }

    /**
     * Unchecked cast: the caller's target type decides VT, so a wrong type fails with
     * ClassCastException where the result is used.
     */
    protected <VT extends View> VT findView(@IdRes int id) {
        return (VT) rootView.findViewById(id);
    }

    protected void showMessage(String message) {
        DisplayUtil.hideLoading((Context) getActivity());
        if (!TextUtils.isEmpty(message)) {
            DisplayUtil.showToast(getActivity(), message);
        }
    }

    /**
     * 初始化layout
     * @param savedInstanceState savedInstanceState
     */
    protected abstract void initLayout(Bundle savedInstanceState);

    /**
     * 初始化 view
     */
    protected abstract void initViews();

    /**
     * 懒加载 加载数据
     */
    protected abstract void loadData();

    /**
     * 初始化数据
     * @param savedInstanceState savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);
}
