/*
 * Base presenter that owns a BaseModel, an optional ItemAdapter and a weakly held view, and gates
 * list loading with a small state machine. onCreate must run first: it stores the context, gets
 * the model from createModel and attaches itself, which initialises the model's strategy.
 * requestLoad moves the state to a loading value and starts the model; the model's success and
 * error callbacks return it to Idle or a matching failed state. detachView destroys the model and
 * nulls the references it holds.
 */
package core.mvp.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import core.feature.stats.EventReporter;
import core.global.Logger;

import hugo.weaving.DebugLog;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 基础的Presenter
 * <p>
 * 实现 {@link core.mvp.Presenter} 接口
 * <p>
 * 这个类是抽象类，面向子类
 * </p>
 */

@SuppressWarnings("unchecked")
public abstract class BasePresenter<DataType extends ListModel>
        implements
        Lifecycle,
        Contracts.ModelCallback,
        Contracts.Presenter {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Held weakly so the view is not kept alive; getView returns null once it is collected or
     * detached.
     */
    private WeakReference<? extends Contracts.View2> viewRef;

    private BaseModel<DataType> model;

    private ItemAdapter<DataType> adapter;

    private Context context;

    private State state = State.Idle;

    /**
     * Failed states let a new request through, while loading states block overlapping requests
     * except the refresh cases in requestLoad.
     */
    public enum State{
        Idle,
        Refresh,
        LoadData,
        LoadMore,
        RefreshFailed,
        LoadDataFailed,
        LoadMoreFailed
    }

    @Override
    public void onCreate(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null!");
        }
        this.context = context;
        // Subclasses must override createModel; the base version throws.
        model = createModel();
        if (model == null) {
            throw new NullPointerException("mModel must not be null!");
        }
        model.attachPresenter(this);
    }

    @Override
    public void attachView(Contracts.View2 view) {
        viewRef = new WeakReference<>(view);
        initView();
    }

    @Override
    public void onResume() {
        resume();
    }

    @Override
    public Context getActivityContext() {
        return context;
    }

    @Override
    public Context getApplicationContext() {
        Context context = null;
        try {
            // Returns null instead of throwing when context is null, as after detachView.
            context = this.context.getApplicationContext();
        } catch (NullPointerException e) {
        }
        return context;
    }

    /**
     * 创建Model
     *
     * @return BaseModel的子类
     */
    @DebugLog
    protected BaseModel<DataType> createModel() {
        throw new UnsupportedOperationException("createModel() must be overridden!");
    }

    // ===========================action=================================

    @DebugLog
    protected abstract void initView();

    @Override
    public boolean hasMore() {
        return model.hasMore();
    }

    // type: 0 refresh, 1 load data, 3 load more
    @Override
    @DebugLog
    public void requestLoad(int type) {
        // A request starts only from Idle, a failed state, or Refresh when another type 0 arrives.
        // For example, in LoadData a type 3 request is ignored, while from Idle it sets LoadMore
        // and loads. Other types keep the current state but still reach loadData if this gate
        // passes.
        if(state==State.Idle||state==State.LoadDataFailed||state==State.LoadMoreFailed||state==State.RefreshFailed
                ||state==State.Refresh&&type==0){
            if(type==0){
                state = State.Refresh;
            }else if(type==1){
                state = State.LoadData;
            }else if(type==3){
                state = State.LoadMore;
            }
            // Only refresh requests send this event.
            if(state==State.Refresh){
                EventReporter.sendEvent(getActivityContext(),"A000D4",null);
            }
            model.loadData(type);
        }
        // A refresh arriving during LoadMore is not blocked: the state switches to Refresh and
        // loading restarts.
        if(state==State.LoadMore && type==0){
            state = State.Refresh;
            model.loadData(type);
        }
    }

    @Override
    public void onLoadSuccess(int type) {
        // Any successful load, whatever its type, returns the state to Idle.
        state = State.Idle;
    }

    @Override
    public void onLoadError(int type, String info) {
        // Types other than 0, 1 and 3 leave the state as it was.
        if(type==0){
            state = State.RefreshFailed;
        }else if(type==1){
            state = State.LoadDataFailed;
        }else if(type==3){
            state = State.LoadMoreFailed;
        }
    }


    public void onRestoreState(Bundle state) {
    }

    public void onSaveState(Bundle state) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
        Logger.log(TAG, TAG + "->onPause()");
    }

    @Override
    public void detachView() {
        // Destroying the model also cancels its load and stops download-progress listening;
        // afterwards the presenter needs onCreate again before it can load.
        if (adapter != null) {
            adapter.release();
        }
        model.destroy();
        viewRef = null;
        state = null;
        context = null;
        model = null;
        adapter = null;
    }

    // ===========================getter=================================

    public <T extends Contracts.View2> T getView() {
        Contracts.View2 view = null;
        try {
            view = viewRef.get();
        } catch (NullPointerException e) {
        }
        return (T) view;
    }

    public <T extends Contracts.Model> T getModel() {
        return (T) this.model;
    }

    public ItemAdapter<DataType> getAdapter() {
        return this.adapter;
    }

    protected void setAdapter(ItemAdapter<DataType> adapter) {
        this.adapter = adapter;
    }

    public State getState() {
        return this.state;
    }
}
