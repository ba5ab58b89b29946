/*
 * Holds the context, model and callback shared by `ModelStrategy` implementations. `init` stores
 * them and marks the presenter attached. `release` clears all three and marks it detached, and
 * subclasses check `isAttached` before doing work.
 */
package core.mvp.presenter2;

import android.content.Context;

import core.mvp.base.ListModel;
import core.mvp.base.ModelStrategy;

public abstract class BasePresenter<DataType extends ListModel> implements ModelStrategy<DataType> {
    protected Context context;
    protected DataType model;
    protected boolean attached;
    protected Callback listener;

    @Override
    public void init(Context context, DataType model, Callback listener) {
        this.context = context;
        this.model = model;
        this.listener = listener;
        this.attached = true;
    }

    @Override
    public void release() {
        this.model = null;
        this.context = null;
        this.listener = null;
        this.attached = false;
    }

    public boolean isAttached() {
        return attached;
    }
}
