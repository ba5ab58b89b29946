/*
 * Shows up to four live or replayed shows, with a loading message, a refresh button and a download
 * button. The constructor inflates the layout, wires the buttons, builds transparent image options
 * and starts loadShows. loadShows hides all slots, requests the first page of four shows, refills
 * the shared shows list from either callback and calls showShows. showShows reveals one slot per
 * show, and bindItem fills each slot and tags it with its index, which the shared click listener
 * uses to open ShowActivity.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldelor.vshow.DownloadAppActivity;
import com.taldelor.vshow.LiveSDK;
import com.taldelor.vshow.R;
import com.taldelor.vshow.ShowActivity;
import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.entity.Replay;
import com.taldelor.vshow.manager.ImageLoaderManager;
import com.taldelor.vshow.util.ComponentUtils;
import com.taldelor.vshow.util.NicknameFormatter;
import com.taldelor.vshow.web.ObjectResponseHandler;
import com.taldelor.vshow.web.PagingHttpParams;
import com.taldelor.vshow.web.impl.GetLivesReq;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OSLauncherView extends FrameLayout {

	private boolean loading = false;
	private List<View> itemViews = new ArrayList<>();
	private List<LiveShow> shows = new ArrayList<>();
	private TextView loadingView;
	private DisplayImageOptions imageOptions;
	/**
	 * Reads the slot index that bindItem set and looks it up in the current shows list; a slot
	 * without a tag does nothing.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Integer position = (Integer) view.getTag();
			if (position != null) {
				Intent intent = ShowActivity.createIntent(getContext(), shows.get(position), 4);
				getContext().startActivity(intent);
			}
		}
	};

	public OSLauncherView(@NonNull Context context) {
		this(context, null);
	}

	public OSLauncherView(@NonNull final Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.ll_launcher_view, this, true);
		view.findViewById(R.id.downloadButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A fixed package name is used when no market package is configured. The
					// activity class name obtained for it is loaded with Class.forName; when that
					// class cannot be found, DownloadAppActivity opens instead.
					// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an
					// Activity.
					String packageName = LiveSDK.getInstance().getMarketPackage();
					if (packageName == null) {
						packageName = "com.shengliao.vshow";
					}
					String activity = ComponentUtils.getActivityClassName(context, packageName);
					Intent intent = new Intent(context, Class.forName(activity));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
					Intent intent = new Intent(context, DownloadAppActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		loadingView = (TextView) view.findViewById(R.id.loading_view);
		itemViews.add(view.findViewById(R.id.item1));
		itemViews.add(view.findViewById(R.id.item2));
		itemViews.add(view.findViewById(R.id.item3));
		itemViews.add(view.findViewById(R.id.item4));
		view.findViewById(R.id.refreshButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loadShows();
			}
		});
		ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
		// Each placeholder resource is set to 0 and replaced by a transparent drawable, so a
		// slot's image stays empty while loading, for an empty URI or after a failure. Other
		// settings come from the shared options.
		imageOptions = new DisplayImageOptions.Builder()
				.cloneFrom(ImageLoaderManager.getInstance().getDisplayOptions())
				.showImageForEmptyUri(0)
				.showImageForEmptyUri(transparentDrawable)
				.showImageOnLoading(0)
				.showImageOnLoading(transparentDrawable)
				.showImageOnFail(0)
				.showImageOnFail(transparentDrawable)
				.build();
		loadShows();
	}

	private void loadShows() {
		// The loading flag drops refresh taps while a request is running; both callbacks clear it.
		if (!loading) {
			loading = true;
			loadingView.setVisibility(VISIBLE);
			loadingView.setText(R.string.ll_loading);
			for (int i = 0; i < itemViews.size(); i++) {
				itemViews.get(i).setVisibility(INVISIBLE);
				itemViews.get(i).setClickable(false);
			}
			final GetLivesReq req = new GetLivesReq();
			((PagingHttpParams) req.params).pageSize = 4;
			((PagingHttpParams) req.params).pageNo = 0;
			req.execute(new ObjectResponseHandler<List<LiveShow>>() {
				@Override
				public void onFailure(int status, String error) {
					loading = false;
					// Clearing shows makes showShows hide every slot, leaving the loading view
					// visible with the network error text.
					shows.clear();
					loadingView.setText(R.string.ll_network_error);
					showShows();
				}

				@Override
				public void onResult(List<LiveShow> result) {
					loading = false;
					shows.clear();
					shows.addAll(result);
					loadingView.setVisibility(GONE);
					showShows();
				}
			});
		}
	}

	/**
	 * Slots are filled in order. If fewer than four shows arrive, the rest stay invisible and
	 * unclickable, and any shows past the fourth are never displayed.
	 */
	private void showShows() {
		for (int i = 0; i < itemViews.size(); i++) {
			View view = itemViews.get(i);
			if (i < shows.size()) {
				view.setVisibility(VISIBLE);
				view.setClickable(true);
				bindItem(view, i);
			} else {
				view.setVisibility(INVISIBLE);
				view.setClickable(false);
			}
		}
	}

	private void bindItem(View view, int position) {
		view.setTag(position);
		view.setOnClickListener(itemClickListener);
		LiveShow show = shows.get(position);
		TextView nicknameView = (TextView) view.findViewById(R.id.nickname);
		TextView watchingNumView = (TextView) view.findViewById(R.id.watching_num);
		ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
		TextView statusView = (TextView) view.findViewById(R.id.live_status);
		if (show instanceof Replay) {
			statusView.setBackgroundResource(R.drawable.ll_bg_replay);
			statusView.setText(R.string.ll_replay);
		} else {
			statusView.setBackground(new LiveStatusBackground());
			statusView.setText(R.string.ll_is_living);
		}
		nicknameView.setText(NicknameFormatter.format(show.nickname, show.vshowId));
		int watching;
		// A replay counts visits plus plays, so 120 visits and 30 plays show 150; a live show uses
		// its online count.
		if (show instanceof Replay) {
			watching = ((Replay) show).totalVisit + ((Replay) show).totalPlay;
		} else {
			watching = show.online;
		}
		watchingNumView.setText(String.valueOf(watching));
		ImageLoader.getInstance().displayImage(show.avatar, imageView, imageOptions);
	}
}
