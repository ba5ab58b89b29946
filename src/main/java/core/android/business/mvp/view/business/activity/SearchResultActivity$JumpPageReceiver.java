/*
 * Turns SearchResultActivity's pages on request through an in-process local broadcast. Any code
 * can call sendPageTurn with a page index. A receiver bound to one activity catches the broadcast
 * and moves that activity to the page with smooth scrolling. The activity ties register and
 * unregister to its resume and pause, and both go through the LocalBroadcastManager of the context
 * passed in.
 */
package core.android.business.mvp.view.business.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

public class SearchResultActivity$JumpPageReceiver extends BroadcastReceiver {

    private SearchResultActivity activity;

    public SearchResultActivity$JumpPageReceiver(SearchResultActivity activity) {
        this.activity = activity;
    }

    public static void sendPageTurn(Context context, int position) {
        if (context == null) {
            throw new NullPointerException();
        } else {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("core.android.business.generic.recycler.view.business.activity.turnPage");
            intent.putExtra("TAG_EXTRA_PAGE", position);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public void register(Context context) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("core.android.business.generic.recycler.view.business.activity.turnPage");
        broadcastManager.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && TextUtils.equals(intent.getAction(), "core.android.business.generic.recycler.view.business.activity.turnPage")) {
            // The action is checked again here even though the filter already limits it. A missing
            // page extra falls back to page 0.
            int position = intent.getIntExtra("TAG_EXTRA_PAGE", 0);
            SearchResultActivity.turnPage(this.activity, position, true);
        }
    }
}
