/*
 * Supplies the rows of a collection app widget that lists live shows and replays. onDataSetChanged
 * posts a single list request to the handler and blocks the calling thread until that request
 * answers, filling the shows list that getCount and getViewAt read. getViewAt builds each row,
 * posts an avatar load to the same handler, and sleep-polls a per-position flag until the loader
 * reports success, failure or cancellation, then sets the image from the avatarBitmap field. Item
 * ids equal positions and one view type is used.
 */
package com.taldelor.vshow;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.entity.Replay;
import com.taldelor.vshow.web.ObjectResponseHandler;
import com.taldelor.vshow.web.impl.GetLivesReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LiveShowWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
	protected final String tag = getClass().getSimpleName();
	private Context context;
	private int appWidgetId;
	/**
	 * Bound to the looper of the thread that constructs the factory; both the list request and
	 * every avatar load are posted to it.
	 */
	private Handler handler = new Handler();
	Bitmap avatarBitmap;
	/**
	 * Written from the image loader callbacks and polled by getViewAt: false while a row's avatar
	 * load is pending, true once it has finished in any way.
	 */
	Map<Integer,Boolean> positionLoaded = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
	public LiveShowWidgetFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }
	@Override
	public void onCreate() {
	}
	private List<LiveShow> shows = new ArrayList<>();
	@Override
	public void onDataSetChanged() {
		Log.d(tag,tag+"->onDataSetChanged() refresh data start");
		final Object lock = new Object();
		// Set under the lock with the notify, so an answer that comes before the wait is not lost.
		final boolean[] done = {false};
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				GetLivesReq req = new GetLivesReq();
				// One request, pageNo 0 and pageSize 60, so the widget lists only what that single
				// page returns.
				req.params.pageSize = 60;
				req.params.pageNo = 0;
				req.execute(new ObjectResponseHandler<List<LiveShow>>() {

					@Override
					public void onResult(List<LiveShow> result) {
						// Success replaces the list wholesale; on failure the list keeps its
						// previous contents.
						shows.clear();
						shows.addAll(result);
						synchronized (lock) {
							done[0] = true;
							lock.notify();
						}
						Log.d(tag,tag+"->onDataSetChanged() refresh data succeeded");
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						synchronized (lock) {
							done[0] = true;
							lock.notify();
						}
						Log.d(tag,tag+"->onDataSetChanged() refresh data failed");
					}
				});
			}
		};
		// 在主线程发起请求，当前线程阻塞等待请求结束
		handler.post(run);
		synchronized (lock) {
			// The flag, not the notify, ends the loop, so a spurious wakeup just waits again.
			while (!done[0]) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// On interrupt the wait ends early and the method returns with whatever shows
					// holds at that moment.
					break;
				}
			}
		}
		Log.d(tag,tag+"->onDataSetChanged() refresh data end");
	}
	@Override
	public void onDestroy() {
	}
	@Override
	public int getCount() {
		
		return shows.size();
	}
	@Override
	public RemoteViews getViewAt(final int position) {
		Log.d(tag,tag+"->getViewAt() start position = "+position);
		// Marked pending before the load is posted so the poll below waits for this load's
		// callback.
		positionLoaded.put(position, false);
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.ll_appwidget_live_item);
		// Precondition: position must be below getCount(), or get throws
		// IndexOutOfBoundsException.
		LiveShow show = shows.get(position);
		boolean isReplay = show instanceof Replay;
		String nickname = show.nickname;
		int watchCount;
		if (isReplay) {
			// A replay shows visits plus plays, e.g. totalVisit 120 and totalPlay 30 show 150; a
			// live show shows its online count.
			watchCount = ((Replay) show).totalVisit + ((Replay) show).totalPlay;
		} else {
			watchCount = show.online;
		}
		final String avatarUrl = show.avatar;
		final String livingText = context.getString(R.string.ll_is_living);
		String statusText = isReplay ? context.getString(R.string.ll_replay) : livingText;

		rv.setTextViewText(R.id.nickname, nickname);
		rv.setTextViewText(R.id.watching_num, String.valueOf(watchCount));
		rv.setTextViewText(R.id.live_status, statusText);
		Intent fillInIntent = new Intent();
		Bundle extras = new Bundle();
		// The show travels as a Parcelable inside a Bundle under "extra"; tapping viewContainer
		// merges this fill-in intent into the widget's pending intent template.
		extras.putParcelable("com.taldelor.vshow.COLLECTION_VIEW_EXTRA", show);
		fillInIntent.putExtra("extra", extras);
		rv.setOnClickFillInIntent(R.id.viewContainer, fillInIntent);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				ImageLoader.getInstance().loadImage(avatarUrl, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						positionLoaded.put(position, true);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						positionLoaded.put(position, true);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						avatarBitmap = loadedImage;
						positionLoaded.put(position, true);
					}
				});
			}
		});
		// 等待头像加载结束
		while(!positionLoaded.get(position)){
			try {
				// Polls every 100 ms with no timeout; the loop ends only once a loader callback
				// sets the flag.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		positionLoaded.put(position, false);
		if (avatarBitmap != null) {
			rv.setImageViewBitmap(R.id.image_view, avatarBitmap);
		}
		// Cleared so a failed load for the next row cannot reuse this row's bitmap.
		avatarBitmap = null;
		Log.d(tag,tag+"->getViewAt() end position = "+position);
		return rv;
	}
	
	@Override
	public RemoteViews getLoadingView() {
		// Null makes the widget use its default loading view.
		return null;
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public long getItemId(int i) {
		return i;
	}
	@Override
	public boolean hasStableIds() {
		// True because ids are the positions themselves.
		return true;
	}
}
