/*
 * Shows a single wallpaper with download and collect actions. start copies the item's fields into
 * extras, and the activity adds one WallpaperDetailFragment, which rebuilds a VSCommonItem from
 * those extras, loads the picture with Glide and wires the buttons. While resumed, the fragment
 * listens to the download manager and redraws the circular download button for progress on this
 * item's id. Tapping the picture opens the full-screen viewer. Tapping download may first offer a
 * recommended app, controlled by preference flags.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.dialog.CommonDialog;
import core.feature.download.DownloadManager2;
import core.feature.download.support.DownloadProgressListener;
import core.feature.stats.EventReporter;
import core.mvp.base.ThreadUtils;
import core.mvp.view.base.SinglePageFragmentActivity;
import core.mvp.view.business.clean.TitlebarFragment;
import core.mvp.viewhelper.ActivityDispatcher;
import core.mvp.viewhelper.ViewHelper;
import core.preference.VSPref;
import core.util.AppActions;
import core.view.downloadbtn.CircleDownloadBtn;
import core.view.titlebar.TitlebarViewCommon;

@SuppressWarnings("deprecation")
public class WallpaperDetailActivityV5 extends SinglePageFragmentActivity {

	public static void start(Context context, VSCommonItem item) {
		Intent intent = new Intent(context, WallpaperDetailActivityV5.class);
		Bundle extras = new Bundle();
		extras.putString("extra_objid", item.objid);
		extras.putString("extra_icon", item.icon);
		extras.putString("extra_picture", item.picture);
		extras.putString("extra_download_url", item.download_url);
		extras.putString("extra_vsfullfrom", item.vsFullFrom);
		if (!TextUtils.isEmpty(item.detailDownloadPosition))
			extras.putString("detail_download_position_wallpaper", item.detailDownloadPosition);
		intent.putExtras(extras);
		// CLEAR_TOP reuses a detail screen already in the task by clearing the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullFrom(getIntent().getExtras().getString("extra_vsfullfrom"));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment_layout);
		// After recreation the fragment manager restores the earlier fragment into the container.
		// A new fragment is added only when none is there, which avoids two stacked copies.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			WallpaperDetailFragment fragment = new WallpaperDetailFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	public static class WallpaperDetailFragment extends TitlebarFragment {

		private VSCommonItem item;
		private CircleDownloadBtn downloadButton;
		private ImageView collectButton;
		private ImageView pictureView;
		/**
		 * Callbacks are posted to the UI thread before the button is touched, and ids are compared
		 * so progress of other downloads is ignored.
		 */
		private final DownloadProgressListener downloadListener = new DownloadProgressListener() {

			@Override
			public void onProgress(final String id, final int progress) {
				ThreadUtils.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (TextUtils.equals(item.objid, id)) {
							downloadButton.updateState(progress);
						}
					}
				});
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_wallpaper_detail, container, false);
		}

		/**
		 * Registration here pairs with removal in onPause, so the button receives progress only
		 * while resumed. The state is then re-read from the download manager to pick up changes
		 * made while paused.
		 */
		@Override
		public void onResume() {
			super.onResume();
			DownloadManager2.getInstance().addListener(downloadListener);
			if (item != null) {
				item.downloadState = DownloadManager2.getInstance().getState(getContext(), item.objid, item.version_code);
				downloadButton.updateState(item.downloadState);
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			DownloadManager2.getInstance().removeListener(downloadListener);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			bindViews(view);
			getTitlebar().setTitle(R.string.detail_activity_actionbar);
			getTitlebar().hideRightImage();
			getTitlebar().hideDownloadButton();
			setTitlebarColor(ContextCompat.getColor(getContext(), R.color.wallpaper_theme));
			setBackClickFinish();
			readArguments();
			bindData();
		}

		private void bindViews(View view) {
			pictureView = (ImageView) view.findViewById(R.id.detail_picture);
			collectButton = (ImageView) view.findViewById(R.id.collect);
			downloadButton = (CircleDownloadBtn) view.findViewById(R.id.download_item_id);
			setTitlebar((TitlebarViewCommon) view.findViewById(R.id.titlebar_view));
			collectButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.theme));
		}

		private void readArguments() {
			Intent intent = getActivity().getIntent();
			Bundle extras = intent.getExtras();
			// The item is rebuilt from the activity's intent extras, not from fragment arguments.
			// getInt gives 0 when extra_downloadstate is absent, and onResume later replaces
			// downloadState with the download manager's state.
			item = new VSCommonItem();
			item.download_url = extras.getString("extra_download_url");
			item.picture = extras.getString("extra_picture");
			item.objid = extras.getString("extra_objid");
			item.icon = extras.getString("extra_icon");
			item.item_type = 1;
			item.downloadState = extras.getInt("extra_downloadstate");
			item.detailDownloadPosition = extras.getString("detail_download_position_wallpaper");
		}

		private void bindData() {
			if (item == null) {
				getActivity().finish();
				return;
			}

			pictureView.setScaleType(ScaleType.CENTER_INSIDE);
			Glide.with(getActivity()).load(item.picture).placeholder(R.color.load_color).centerCrop().crossFade().into(pictureView);

			collectButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityDispatcher.dispatchAction(301, getActivity(), null, null);
				}
			});

			// Tagging the button with item lets code that receives only the view reach this
			// wallpaper.
			downloadButton.setTag(R.id.tag_info, item);
			downloadButton.setOnClickListener(new ViewHelper.ItemClickListener() {

				@Override
				public void onClick(View view) {
					// The base listener's onClick runs first, before the recommendation check.
					super.onClick(view);
					final Context context = getContext();
					boolean isDefaultValue = VSPref.isDefault(VSPref.getInt(context, "RECOMMEND_INSTAWALLY"));
					boolean isEnabled = VSPref.getBoolean(context, "RECOMMEND_INSTAWALLY");
					final String instaWallyAppId = VSPref.getString(context, "INSTAWALLY_APPID");
					// The dialog is shown only when isVersionOlder returns true for the app id and
					// version read from preferences.
					boolean isInstalled = AppActions.isVersionOlder(context, instaWallyAppId, VSPref.getInt(context, "INSTAWALLY_VERSION"));
					// The InstaWally recommendation is offered only once
					if (isDefaultValue && isEnabled) {
						if (isInstalled) {
							final CommonDialog dialog = new CommonDialog(getContext());
							dialog.setContentText(getString(R.string.recommend_download_instawally));
							dialog.hideCheckbox();
							dialog.setOkListener(R.string.dialog_ok, new OnClickListener() {
								@Override
								public void onClick(View v) {
									EventReporter.sendEvent(getContext(), "IRD001", null);
									String appDownloadUrl = VSPref.getString(context, "INSTAWALLY_APK");
									AppActions.downloadApk(context, appDownloadUrl, instaWallyAppId, true);
									dialog.dismiss();
								}
							});
							dialog.setCancelListener(R.string.global_btnCancel, new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							// The dialog can be closed only through its OK or cancel buttons, not
							// with back or a touch outside.
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
						// Written outside the isInstalled check, so the flag is set false after
						// the first qualifying click even when no dialog appeared.
						VSPref.setUserValue(context, false, "RECOMMEND_INSTAWALLY");
					}

				}
			});

			pictureView.setOnClickListener(pictureClickListener);
		}

		private OnClickListener pictureClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the full-screen viewer with the same picture URL shown here.
				WallpaperDetailFullScreenActivity.start(getActivity(), item.picture);
			}
		};
	}
}
