/*
 * Builds a list screen presenter from a PresenterBuilder. The constructor copies the builder's
 * settings and rejects a missing url or item class, and createModel turns those settings into a
 * request config plus a VSListData. onCreate wires an ItemAdapter to the model and starts the
 * first load with mode 1, after which requestLoad, onLoadSuccess and onLoadError set view flags
 * and the adapter's load mode. initView picks a linear or grid layout manager and replays the
 * current State onto a newly attached view. Most view work sits in try/catch blocks, so an
 * exception thrown partway silently skips the rest of that block.
 */
package core.mvp.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import core.data.base.VSListData;
import core.mvp.base.BaseModel;
import core.mvp.base.BasePresenter.State;
import core.mvp.base.Contracts;
import core.mvp.base.ItemAdapter;
import core.mvp.base.ListModel;
import core.mvp.base.Refreshable;
import core.mvp.base.ThreadUtils;

public class BaseListPresenter<T extends ListModel> extends AbstractPresenter<T> implements ItemAdapter.ItemListener {

    /**
     * Required; the builder constructor throws NullPointerException when it is null.
     */
    private String url;
    /**
     * Defaults to 1 and is passed to the request config's setPage.
     */
    private int startPage = 1;
    /**
     * Body provider handed to setBodyProvider; the builder does not require it, so it may be null.
     */
    private core.mvp.presenter2.ListPresenter.BodyProvider requestParams;
    private boolean refreshable;
    /**
     * Builder default is true; passed to setPaging in buildRequestParams.
     */
    private boolean loadMoreEnabled;
    private Class<?> itemClass;

    /**
     * The same handler instance is given to both the request config and the list data.
     */
    private VSListData.PostHandler postHandler = null;

    private Bundle arguments = null;
    /**
     * The builder always supplies an instance, so this is null only with the no-arg constructor;
     * initView then falls back to a linear layout.
     */
    private LayoutConfig layoutConfig = null;

    /**
     * Leaves url, itemClass and layoutConfig null; subclasses using it skip the builder checks.
     */
    protected BaseListPresenter() {
    }

    /**
     * All fields are copied before the checks, and url is checked first, so with both values
     * missing the message names the url.
     */
    protected BaseListPresenter(core.mvp.list.BaseListPresenter.PresenterBuilder builder) {
        url = builder.url;
        startPage = builder.startPage;
        requestParams = builder.requestParams;
        refreshable = builder.refreshable;
        loadMoreEnabled = builder.loadMoreEnabled;
        itemClass = builder.itemClass;
        postHandler = builder.postHandler;
        arguments = builder.arguments;
        layoutConfig = builder.layoutConfig;
        if (url == null) {
            throw new NullPointerException("mUrl must not be null!");
        }
        if (itemClass == null) {
            throw new NullPointerException("mItemClz must not be null!");
        }
    }

    /**
     * super.onCreate runs before getModel is read, and the adapter is installed before
     * requestLoad(1) starts the load. Load callbacks call getAdapter, so they find it in place.
     */
    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        Contracts.Model model = getModel();
        ItemAdapter adapter = new ItemAdapter<>(context);
        setAdapter(adapter);
        adapter.setModel(model.getModel());
        requestLoad(1);
    }

    /**
     * Pairs the list data with the request config; HomePresenter overrides this, reusing both
     * build methods but returning a different model type.
     */
    @Override
    protected BaseModel<T> createModel() {
        core.mvp.presenter2.ListPresenter requestParams = buildRequestParams();
        VSListData itemListData = buildListData();
        return new BaseModel<>(itemListData, requestParams);
    }

    protected core.mvp.presenter2.ListPresenter buildRequestParams() {
        // refreshable is passed as the cache flag and loadMoreEnabled as the paging flag, so these
        // builder options set the request config fields named here.
        return new core.mvp.presenter2.ListPresenter.Builder().setUrl(url).setItemClass(itemClass).setPage(startPage)
                .setBodyProvider(requestParams).setCacheEnabled(refreshable).setPostHandler(postHandler)
                .setPaging(loadMoreEnabled).build();
    }

    ;

    /**
     * Shares postHandler and itemClass with the request config, so request and list data are given
     * the same handler and item type.
     */
    protected VSListData buildListData() {
        return new VSListData.Builder().setPostHandler(postHandler).setItemClass(itemClass).build();
    }

    ;

    /**
     * Runs super first, then updates the view only when the state after that call is not Idle. It
     * disables refresh, shows the load-more footer and content, and hides empty and loading. Only
     * NullPointerException is caught here; other exceptions propagate.
     */
    @Override
    public void requestLoad(int loadMode) {
        super.requestLoad(loadMode);

        if (getState() != State.Idle) {
            try {
                Contracts.View2 view = getView();
                view.setRefreshable(false);
                view.showLoadMore();
                view.hideEmpty();
                view.hideLoading();
                view.showContent();
            } catch (NullPointerException e) {
                // ignoring
            }
        }
    }

    /**
     * Sets adapter load mode 2 and re-renders, re-enables refresh and hides empty, loading and
     * error. It calls showLoadMore before showEmptyState, so an empty or missing list ends with
     * the load-more footer hidden.
     */
    @Override
    public void onLoadSuccess(int loadMode) {
        super.onLoadSuccess(loadMode);
        try {
            updateAdapterState(2);
            Contracts.View2 view = getView();
            view.setRefreshable(true);
            view.showLoadMore();
            view.hideEmpty();
            view.hideLoading();
            view.hideError();
            refreshViewDelayed(view);
            showEmptyState();
        } catch (Exception e) {
            // ignoring
        }
    }

    /**
     * Sets adapter load mode 1 and passes the failed loadMode to view.setLayoutType. Example: an
     * error on mode 3 with 10 items leaves loading hidden and sets layout type 3; with 0 items
     * showLoading runs instead.
     */
    @Override
    public void onLoadError(int loadMode, String errorMsg) {
        super.onLoadError(loadMode, errorMsg);
        try {
            updateAdapterState(1);
            Contracts.View2 view = getView();
            view.setRefreshable(true);
            view.showLoadMore();
            view.hideEmpty();
            view.hideLoading();
            view.hideError();

            // Reads the item count fresh, so the loading/empty choice reflects what is already in
            // the list, not the failed request.
            ListModel model = getModel().getModel();
            if (model != null && model.getListItemCount() > 0) {
                view.hideLoading();
            } else {
                view.showLoading();
            }
            view.setLayoutType(loadMode);
            refreshViewDelayed(view);
        } catch (Exception e) {
            // ignoring
        }
    }

    /**
     * Refreshes immediately and once more 20 ms later on the UI thread. Views that do not
     * implement Refreshable get neither call. The Runnable holds the view until it runs.
     */
    private void refreshViewDelayed(Contracts.View2 view) {
        if (view instanceof Refreshable) {
            final Refreshable refreshable = (Refreshable) view;
            refreshable.refresh();
            ThreadUtils.getInstance().runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshable.refresh();
                }
            }, 20);
        }
    }

    /**
     * Notifies just the one adapter position; any failure, such as a missing adapter, is
     * swallowed.
     */
    @Override
    public void onItemChanged(int position) {
        try {
            getAdapter().notifyItemChanged(position);
        } catch (Exception e) {
            // ignoring
        }
    }

    /**
     * Ignores start and count: resets the adapter load mode to 0 and redraws the whole list.
     */
    @Override
    public void onItemRangeChanged(int start, int count) {
        try {
            updateAdapterState(0);
        } catch (Exception e) {
            // ignoring
        }
    }

    /**
     * Sets the mode and then calls notifyDataSetChanged so the change shows. Values used in this
     * file are 0 on range change, 1 on error and 2 on success.
     */
    protected void updateAdapterState(int mode) {
        try {
            getAdapter().setLoadMode(mode);
            getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            // ignoring
        }
    }

    @Override
    public void onItemClick(View view, int position, int viewType) {
        // subclass override this method to handle item click event
    }

    /**
     * A grid is used only when layoutConfig exists and its layoutType is 2. Example:
     * setLayoutType(2).setColumnCount(3) gives a GridLayoutManager with 3 spans and a
     * SpanSizeLookup over the adapter. Any other type, including the default 1, gives a linear
     * layout. The grid is built with the application context, the linear manager with the activity
     * context.
     */
    @Override
    protected void initView() {
        try {
            Contracts.View2 listView = getView();
            RecyclerView recyclerView = listView.getRecyclerView();

            if (layoutConfig != null) {
                if (layoutConfig.layoutType == 2) {
                    GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), layoutConfig.columnCount);
                    layoutManager.setSpanSizeLookup(new ItemAdapter.SpanSizeLookup(getAdapter(), layoutConfig.columnCount));

                    recyclerView.setLayoutManager(layoutManager);
                } else {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
                }
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
            }

            // The adapter is attached after the layout manager is set.
            recyclerView.setAdapter(getAdapter());

            // Registers this presenter so adapter clicks reach onItemClick.
            getAdapter().setListener(this);

            // Replays the presenter's current state onto the view. The three failed states show
            // loading only when the list has no items, and set layout type 0, 1 and 3 for
            // RefreshFailed, LoadDataFailed and LoadMoreFailed. LoadMore changes nothing.
            State state = getState();
            boolean hasListItems = hasListItems();
            if (state == State.Idle) {
                showEmptyState();
            } else if (state == State.Refresh) {
                listView.showError();
            } else if (state == State.LoadData) {
                listView.showEmpty();
                listView.setRefreshable(false);
            } else if (state == State.LoadMore) {
                // do nothing
            } else if (state == State.RefreshFailed) {
                if (!hasListItems) {
                    listView.showLoading();
                }
                listView.setLayoutType(0);
            } else if (state == State.LoadDataFailed) {
                if (!hasListItems) {
                    listView.showLoading();
                }
                listView.setLayoutType(1);
            } else if (state == State.LoadMoreFailed) {
                if (!hasListItems) {
                    listView.showLoading();
                }
                listView.setLayoutType(3);
            }
        } catch (NullPointerException e) {
            // ignoring
        }
    }

    /**
     * Casts the model to VSListData and hides the load-more footer when the model, its list, or
     * the list contents are missing. A non-empty list leaves the footer as it was.
     */
    protected void showEmptyState() {
        try {
            VSListData model = (VSListData) getModel().getModel();
            if (model == null || model.list == null || model.list.isEmpty()) {
                getView().hideLoadMore();
            }
        } catch (NullPointerException e) {
            // ignoring
        }
    }

    /**
     * Null-safe chain: true only when model, inner model and a positive item count are all
     * present.
     */
    private boolean hasListItems() {
        Contracts.Model<T> model = getModel();
        return model != null && model.getModel() != null && model.getModel().getListItemCount() > 0;
    }

    /**
     * No-ops here; subclasses override stop and call super.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Bundle copied from the builder; null unless setArguments was called.
     */
    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Sets the adapter load mode without notifying, unlike updateAdapterState, so nothing redraws
     * until a later notify.
     */
    public void setLayoutType(int layoutType) {
        try {
            getAdapter().setLoadMode(layoutType);
        } catch (Exception e) {
        }
    }

    /**
     * Defaults give a single-column linear layout. The fields are private but set by
     * PresenterBuilder through outer-class access.
     */
    public static class LayoutConfig {
        private int layoutType = 1;
        private int columnCount = 1;
    }

    /**
     * Setters return this for chaining. url and itemClass are checked only when build runs the
     * presenter constructor. Subclass factories override build to create their own presenter type.
     * The LayoutConfig object is handed over by reference, so presenters built from one builder
     * share it.
     */
    public static class PresenterBuilder {
        private String url;
        private core.mvp.presenter2.ListPresenter.BodyProvider requestParams;
        private Class<?> itemClass;
        private VSListData.PostHandler postHandler;

        /**
         * Defaults mean refresh and load-more are on unless turned off.
         */
        boolean refreshable = true;
        boolean loadMoreEnabled = true;
        private int startPage = 1;

        private Bundle arguments = null;
        private LayoutConfig layoutConfig = new LayoutConfig();

        public PresenterBuilder setRequestParams(core.mvp.presenter2.ListPresenter.BodyProvider requestParams) {
            this.requestParams = requestParams;
            return this;
        }

        public PresenterBuilder setRefreshable(boolean value) {
            this.refreshable = value;
            return this;
        }

        public PresenterBuilder setLoadMoreEnabled(boolean value) {
            this.loadMoreEnabled = value;
            return this;
        }

        public PresenterBuilder setLayoutType(int layoutType) {
            this.layoutConfig.layoutType = layoutType;
            return this;
        }

        public PresenterBuilder setPostHandler(VSListData.PostHandler handler) {
            this.postHandler = handler;
            return this;
        }

        /**
         * Rejects zero and negatives. Example: 0 throws IllegalArgumentException, so no
         * non-positive span count reaches GridLayoutManager from the builder.
         */
        public PresenterBuilder setColumnCount(int count) {
            if (count <= 0) {
                throw new IllegalArgumentException("columnCount must be greater than zero!");
            }
            this.layoutConfig.columnCount = count;
            return this;
        }

        /**
         * Creates a plain BaseListPresenter and throws NullPointerException if setUrl or
         * setItemClass was never called.
         */
        public BaseListPresenter build() {
            return new BaseListPresenter(this);
        }

        public Bundle getArguments() {
            return arguments;
        }

        public PresenterBuilder setArguments(Bundle args) {
            arguments = args;
            return this;
        }

        public PresenterBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Not validated; any int is passed on as the first page.
         */
        public PresenterBuilder setStartPage(int page) {
            startPage = page;
            return this;
        }

        public PresenterBuilder setItemClass(Class<?> clz) {
            itemClass = clz;
            return this;
        }
    }
}
