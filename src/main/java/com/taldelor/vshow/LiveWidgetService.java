/*
 * Supplies the widget's collection by building a LiveShowWidgetFactory from the application
 * context and the binding intent.
 */
package com.taldelor.vshow;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class LiveWidgetService extends RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new LiveShowWidgetFactory(this.getApplicationContext(), intent);
    }

}
