/*
 * Drives a home-screen widget whose grid is filled through LiveWidgetService. Each update binds
 * the grid's adapter and sets up item clicks, a refresh button and a download button: item clicks
 * return as COLLECTION_VIEW_ACTION broadcasts that open ShowActivity, and refresh broadcasts call
 * updateAdapter. A static worker thread, started by the first instance, also calls updateAdapter
 * on a fixed period. The cached widget manager and component are static, filled by onEnabled or
 * lazily from LiveSDK's context.
 */
package com.taldelor.vshow;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.taldelor.vshow.entity.LiveShow;

public class SimpleAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Action of the refresh button's broadcast; onReceive compares incoming actions against it.
	 */
	public static String REFRESH_ACTION = "com.taldelor.vshow.REFRESH";
	protected final String tag = getClass().getSimpleName();

	/**
	 * Static so every provider instance shares one thread and handler, created once under the
	 * class lock.
	 */
	private static HandlerThread workerThread;
	private static Handler workerHandler;

	/**
	 * Null until onEnabled runs or updateAdapter succeeds in creating them from the SDK context.
	 */
	private static AppWidgetManager appWidgetManager;
	private static ComponentName widgetComponent;

	/**
	 * The first provider instance starts the one worker thread with its 15-minute refresh loop;
	 * later instances (the system makes one per broadcast) reuse it.
	 */
	public SimpleAppWidgetProvider(){
		synchronized (SimpleAppWidgetProvider.class) {
			if (workerThread != null) {
				return;
			}
			workerThread = new HandlerThread("SimpleAppWidgetProvider-worker");
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper()){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what){
					case 1://repeat every 900000 to check
						updateAdapter();
						sendEmptyMessageDelayed(1, 15*60*1000);
						break;
					}
				}
			};
			// The handler refreshes first and then reschedules, so the first refresh happens right
			// away and later ones every 15 minutes.
			workerHandler.sendEmptyMessage(1);
		}
	}


	public static void updateAdapter() {
		Log.d("SimpleAppWidgetProvider", "->updateAdapter()");
		if(appWidgetManager!=null){
			// Tells every widget of this provider to reload the gridView collection through its
			// factory.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(widgetComponent), R.id.gridView);
		} else {
			try {
				appWidgetManager = AppWidgetManager.getInstance(LiveSDK.getInstance().getContext());
				widgetComponent = new ComponentName(LiveSDK.getInstance().getContext(), SimpleAppWidgetProvider.class);
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(widgetComponent), R.id.gridView);
			} catch (RuntimeException e) {
				// no widget context yet: neither onEnabled nor an initialised SDK gave one
				
			}
			// Logged whenever the cache was empty on entry, even if the lazy creation above
			// succeeded.
			Log.d("SimpleAppWidgetProvider", "->updateAdapter() sAppWidgetManager null");
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.d(tag,tag+"->onEnabled()");
		// An existing cache from updateAdapter is kept rather than replaced.
		if(appWidgetManager ==null) {
			Log.d(tag, tag + "->onEnabled() create app widget manager");
			appWidgetManager = AppWidgetManager.getInstance(context);
			widgetComponent = new ComponentName(context,SimpleAppWidgetProvider.class);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts, such as update and enable,
		// before the custom actions below are checked.
		super.onReceive(context, intent);
		final String action = intent.getAction();

		if (action.equals(REFRESH_ACTION)) {
			Log.d(tag,tag+"->onReceive() action = " + action);
			updateAdapter();
		} else if (action.equals("com.taldelor.vshow.COLLECTION_VIEW_ACTION")) {
			intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,0);
			// Expects the clicked item's LiveShow inside the "extra" bundle; a missing show
			// throws.
			Bundle bundle = intent.getBundleExtra("extra");
			LiveShow liveShow = bundle.getParcelable("com.taldelor.vshow.COLLECTION_VIEW_EXTRA");
			if(liveShow == null) {
				throw new NullPointerException();
			}
			// From value 4 makes ShowActivity play immediately, and NEW_TASK is needed because a
			// receiver context is not an activity.
			Intent i = ShowActivity.createIntent(context, liveShow,4);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.ll_appwidget);

			// set data
			Intent intent = new Intent(context, LiveWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// When intents are compared, the extras are ignored, so we need to embed the extras
			// into the data so that the extras will not be ignored.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			remoteViews.setRemoteAdapter(appWidgetIds[i], R.id.gridView, intent);

			// The empty view is shown while the adapter has no items.
			remoteViews.setEmptyView(R.id.gridView, R.id.empty_view);

			Intent onItemClick = new Intent();
			onItemClick.setAction("com.taldelor.vshow.COLLECTION_VIEW_ACTION");
			onItemClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Request code 0 and FLAG_UPDATE_CURRENT make every widget share one PendingIntent, so
			// each carries the widget id of the last loop pass.
			PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0,
					onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setPendingIntentTemplate(R.id.gridView, onClickPendingIntent);

			// refresh button
			Intent refresh = new Intent(context, SimpleAppWidgetProvider.class);
			refresh.setAction(REFRESH_ACTION);
			PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refresh,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.refreshButton, refreshPendingIntent);

			// download button
			Intent download = new Intent(context, DownloadAppActivity.class);
			download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent downloadIntent = PendingIntent.getActivity(context,0,download,PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.downloadButton, downloadIntent);

			// Pushes the assembled views to this widget id; nothing shows until this call.
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}


		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
