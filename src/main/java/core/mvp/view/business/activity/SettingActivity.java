/*
 * Shows a settings screen: the activity hosts one fragment that lists on/off options in an
 * expandable list of three sections. When a row is bound, the adapter reads that option's stored
 * boolean from VSPref and shows it. A shared click listener flips the row's flag, writes the
 * preference and calls notifyDataSetChanged, so every row is rebound from the stored values. Rows
 * find their preference key through the group and child positions that getChildView writes into
 * each SettingItem. Turning on quick navigation may need usage access: a dialog opens the system
 * settings screen and sets pendingUsageCheck, and onResume stores the outcome when the user comes
 * back.
 */
package core.mvp.view.business.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vshare.market.R;

import core.dialog.CommonDialog;
import core.feature.download.DownloadManager2;
import core.feature.floatingwindow.service.FloatingService;
import core.feature.install.RootShell;
import core.feature.stats.SimpleStatReporter;
import core.mvp.view.base.SinglePageFragmentActivity;
import core.mvp.view.business.clean.TitlebarFragment;
import core.preference.VSPref;
import core.util.AppInfoUtils;
import core.util.NetworkUtils;
import core.view.titlebar.TitlebarViewCommon;

public class SettingActivity extends SinglePageFragmentActivity {

	/**
	 * Opens the settings screen from the given context with a plain explicit intent.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment_layout);

		// The fragment is added only when the container is empty, so after the activity is
		// recreated the restored fragment is reused instead of a second copy being stacked on top.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			SettingFragment fragment = new SettingFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static class SettingFragment extends TitlebarFragment {

/**
 * Section headers indexed by group position, and the group count the adapter reports.
 */
private String[] groupTitles;

/**
 * Rows per section, with items[g][c] being the row at group g, child c. The position checks in
 * getChildView and toggleListener assume exactly this layout, so reordering rows means changing
 * both.
 */
private SettingItem[][] items;
		private SettingListAdapter adapter;
		private ExpandableListView listView;
 		/**
 		 * Set only after the usage-access settings screen was launched, and consumed once by the
 		 * next onResume.
 		 */
 		private boolean pendingUsageCheck = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.setting_layout, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			// initItems must run before initViews, because initViews builds the adapter and
			// expands every group right away, and that reads groupTitles and items.
			initItems();
			initViews(view);
			// The titlebar is assigned inside initViews, so these calls must stay after it.
			getTitlebar().setTitle(R.string.drawer_setting);
			getTitlebar().initBackButton();
			getTitlebar().initMenuButton();
			setBackClickFinish();
		}

		@Override
		public void onResume() {
			super.onResume();
			// The settings screen returns no result here, so the permission is checked again on
			// return. If granted, QUICK_NAVIGATION is stored as true and event A0 is reported;
			// otherwise it is stored as false with A2. Either way the list is rebound to show the
			// new state.
			if (pendingUsageCheck) {
				if (!AppInfoUtils.hasUsageStatsPermission(getActivity())) {
					VSPref.setUserValue(getActivity(), false, "QUICK_NAVIGATION");
					adapter.notifyDataSetChanged();
					SimpleStatReporter.reportSimpleEvent(getActivity(), "A2");
				} else {
					VSPref.setUserValue(getActivity(), true, "QUICK_NAVIGATION");
					adapter.notifyDataSetChanged();
					SimpleStatReporter.reportSimpleEvent(getActivity(), "A0");
				}
				// Cleared so that later resumes, such as returning from other screens, do not
				// repeat the check.
				pendingUsageCheck = false;
			}
		}

		private void initViews(View view) {
			setTitlebar((TitlebarViewCommon) view.findViewById(R.id.titlebar_view));
			listView = (ExpandableListView) view.findViewById(R.id.settinglayout_listview);
			listView.setGroupIndicator(null);
			listView.setDivider(null);
			adapter = new SettingListAdapter();
			listView.setAdapter(adapter);
			listView.setVerticalScrollBarEnabled(false);
			// Every section is expanded at start, and with the group indicator removed the list
			// reads as a flat list under headers.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}

		/**
		 * Only titles are filled here. Each row's explanation and switch state are set from
		 * preferences each time the row is bound.
		 */
		private void initItems() {
			groupTitles = new String[] {
					getString(R.string.setting_download),
					getString(R.string.setting_data_saving),
					getString(R.string.setting_system) };
			SettingItem item1 = new SettingItem();
			item1.title = getString(R.string.setting_download_install_apk);
 
			SettingItem item2 = new SettingItem();
			item2.title = getString(R.string.setting_download_root);
 
			SettingItem item3 = new SettingItem();
			item3.title = getString(R.string.setting_download_delete);
 
			SettingItem item4 = new SettingItem();
			item4.title = getString(R.string.setting_data_network);
 
			SettingItem item5 = new SettingItem();
			item5.title = getString(R.string.setting_data_show);

			SettingItem item6 = new SettingItem();
			item6.title = getString(R.string.setting_data_update);
 
			SettingItem item7 = new SettingItem();
			item7.title = getString(R.string.setting_system_update);
 
			SettingItem item8 = new SettingItem();
			item8.title = getString(R.string.setting_system_push);
 
			SettingItem item9 = new SettingItem();
			item9.title = getString(R.string.setting_system_quick);
 

			// The outer order must match groupTitles: download rows, data-saving rows, then system
			// rows.
			items = new SettingItem[][] {
					new SettingItem[] { item2, item3 }, //下载管理2个        
					new SettingItem[] { item4, item5 }, //数据节约2个
					new SettingItem[] { item7, item8, item9 } //系统设置3个
					};
		}
		
		/**
		 * 授权对话框
		 */
		private void showUsageAccessDialog() {
			// The cancel button stores false for QUICK_NAVIGATION and rebinds. The toggle listener
			// flipped the row on without storing it, so this makes the switch read off again.
			final CommonDialog dialog = new CommonDialog(getActivity());
			dialog.hideCheckbox();
			dialog.setContentText(R.string.setting_open_floating_dialog);
			dialog.setCancelListener(R.string.global_btnCancel, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VSPref.setUserValue(getActivity(), false, "QUICK_NAVIGATION");
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			
			dialog.setOkListener(R.string.dialog_ok, new View.OnClickListener() {

				@SuppressLint("InlinedApi")
				@Override
				public void onClick(View v) {
					// pendingUsageCheck is set only if the settings screen actually started. If
					// startActivity throws, a toast is shown and the stored value stays as it was.
					try {
						startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
						pendingUsageCheck = true;
					} catch (Exception e) {
						Toast.makeText(getActivity(), R.string.setting_fail_toast, Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			});
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					
				}
			});
			dialog.show();
		}
		
		private class SettingListAdapter extends BaseExpandableListAdapter {
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return items[groupPosition][childPosition];
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				// Ids are plain positions. hasStableIds returns false, so the list does not rely
				// on them staying the same after a data change.
				return childPosition;
			}
			
			@Override
			public int getChildrenCount(int groupPosition) {
				return items[groupPosition].length;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return groupTitles[groupPosition];
			}

			@Override
			public int getGroupCount() {
				return groupTitles.length;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			@SuppressLint("NewApi")
			public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
					View convertView, ViewGroup parent) {
				final SettingItem child = (SettingItem) getChild(groupPosition, childPosition);
				ItemViewHolder itemViewHolder;
				// Recycled rows keep their looked-up views in an ItemViewHolder stored as the
				// view's tag, so findViewById runs only when a row is first inflated.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.setting_layout_item, null);
					itemViewHolder = new ItemViewHolder();
					itemViewHolder.titleView = (TextView) convertView.findViewById(R.id.setting_layout_item_titlename);
					itemViewHolder.explainView = (TextView) convertView.findViewById(R.id.setting_layout_item_explain);
					itemViewHolder.switchView = (ImageView) convertView.findViewById(R.id.setting_layout_item_open);
					itemViewHolder.lineView = convertView.findViewById(R.id.setting_layout_item_line);
					convertView.setTag(itemViewHolder);
				} else {
					itemViewHolder = (ItemViewHolder) convertView.getTag();
				}
				itemViewHolder.titleView.setText(child.title);
				itemViewHolder.explainView.setText(child.explain);
				// The position is recorded on the item because toggleListener receives only the
				// SettingItem, taken from the switch's tag, and needs it to choose which
				// preference to change.
				child.group = groupPosition;
				child.child = childPosition;
				// Each position block below reads one preference key. It sets the switch image's
				// selected state, the explanation text and child.enabled, so the item always
				// matches storage after a rebind.
				if (groupPosition == 0 && childPosition == 0) {//装ROOT
					boolean isInstallForRoot = VSPref.getBoolean(getActivity(), "INSTALL_FOR_ROOT");
					if (isInstallForRoot) {
						itemViewHolder.switchView.setSelected(true);
						itemViewHolder.explainView.setText(R.string.setting_download_root_explain);//可以下载root应用提示
						child.enabled = true;
					} else {
						itemViewHolder.switchView.setSelected(false);
						// With root install off, the explanation depends on whether the device is
						// rooted at the moment the row is bound.
						if (RootShell.isRooted()) {
							itemViewHolder.explainView.setText(R.string.setting_download_root_explain_close);
						} else {
							itemViewHolder.explainView.setText(R.string.setting_notdownload_root_explain_close);//未Root提示
						}
						child.enabled = false;
					}
				}
				if (groupPosition == 2 && childPosition == 0) {//系统设置项 apk更新通知
					boolean isUpdateOpen = VSPref.getBoolean(getActivity(), "UPDATE_NOTIFICATION");
					if (isUpdateOpen) {
						itemViewHolder.switchView.setSelected(true);
						itemViewHolder.explainView.setText(R.string.setting_system_update_explain);
						child.enabled = true;
					} else {
						itemViewHolder.switchView.setSelected(false);
						itemViewHolder.explainView.setText(R.string.setting_system_update_explain_close);
						child.enabled = false;
					}
				}
				if (groupPosition == 2 && childPosition == 1) {//系统设置项 观察精选通知
					boolean isPushOpen = VSPref.getBoolean(getActivity(), "PUSH_NOTIFICATION");
					if (isPushOpen) {
						itemViewHolder.switchView.setSelected(true);
						itemViewHolder.explainView.setText(R.string.setting_system_push_explain);
						child.enabled = true;
					} else {
						itemViewHolder.switchView.setSelected(false);
						itemViewHolder.explainView.setText(R.string.setting_system_push_explain_close);
						child.enabled = false;
					}
				}
				if (groupPosition == 0 && childPosition == 1) {//下载后删除安装包
					boolean isDeleteApk = VSPref.getBoolean(getActivity(), "NEW_DELETE_APK");
					if (isDeleteApk) {
						itemViewHolder.switchView.setSelected(true);
						itemViewHolder.explainView.setText(R.string.setting_download_delete_explain);
						child.enabled = true;
					} else {
						itemViewHolder.switchView.setSelected(false);
						itemViewHolder.explainView.setText(R.string.setting_download_delete_explain_close);
						child.enabled = false;
					}
				}
				if (groupPosition == 1 && childPosition == 0) {//仅WIFI下载apk
					boolean isOnlyWifi = VSPref.getBoolean(getActivity(), "ONLY_WIFI_DOWNLOAD");
					if (isOnlyWifi) {
						itemViewHolder.switchView.setSelected(true);
						itemViewHolder.explainView.setText(R.string.setting_data_network_explain);
						child.enabled = true;
					} else {
						itemViewHolder.switchView.setSelected(false);
						itemViewHolder.explainView.setText(R.string.setting_data_network_explain_close);
						child.enabled = false;
					}
				}
				if (groupPosition == 1 && childPosition == 1) {//显示应用介绍图
					boolean isShowScreenshot = VSPref.getBoolean(getActivity(), "SHOW_APP_SCREENSHOT");
					if (isShowScreenshot) {
						itemViewHolder.switchView.setSelected(true);
						itemViewHolder.explainView.setText(R.string.setting_data_show_explain);
						child.enabled = true;
					} else {
						itemViewHolder.switchView.setSelected(false);
						itemViewHolder.explainView.setText(R.string.setting_data_show_explain_close);
						child.enabled = false;
					}
				}
				if (groupPosition == 2 && childPosition == 2) {//快速导航
					boolean isQuickOpen = VSPref.getBoolean(getActivity(), "QUICK_NAVIGATION");
					if (isQuickOpen) {
						itemViewHolder.switchView.setSelected(true);
						itemViewHolder.explainView.setText(R.string.setting_system_quick_explain);
						child.enabled = true;
					} else {
						itemViewHolder.switchView.setSelected(false);
						itemViewHolder.explainView.setText(R.string.setting_system_quick_explain_close);
						child.enabled = false;
					}
					// This runs every time the quick-navigation row is bound, including each
					// rebind after any toggle. The floating service is therefore asked to start
					// whenever the list refreshes.
					FloatingService.startIfEnabled(getActivity());
				}
				// The switch carries its row item so the single shared listener can read and
				// update it.
				itemViewHolder.switchView.setTag(R.id.tag_info, child);
				itemViewHolder.switchView.setOnClickListener(toggleListener);
				return convertView;
			}

			private class ItemViewHolder {
				TextView titleView;
				TextView explainView;
				ImageView switchView;
				View lineView;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				// Header views are inflated fresh on every call, without reusing convertView.
				// Making the header clickable lets it take the tap, so tapping a header does not
				// collapse its section.
				convertView = inflater.inflate(R.layout.setting_layout_title, null);
				TextView titleView = (TextView) convertView.findViewById(R.id.setting_layout_title_name);
				titleView.setText(getGroup(groupPosition).toString());
				convertView.setClickable(true);
				return convertView;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				// Rows cannot be selected. The only interaction is through the switch image's
				// click listener.
				return false;
			}
		}

		private View.OnClickListener toggleListener = new View.OnClickListener() {

			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				SettingItem info = (SettingItem) v.getTag(R.id.tag_info);
				if (info != null) {
					// The flag is flipped first, and each branch then stores it and sets the
					// explanation. The notifyDataSetChanged at the end rebinds rows from
					// preferences, so what is shown follows the stored value, not info.enabled.
					info.enabled = !info.enabled;
					// The value is written and then forced back to false on a non-rooted device.
					// For example, on a non-rooted device turning the switch on stores true, then
					// false, and shows the not-root toast. The rebind then shows the switch off
					// with the not-rooted explanation.
					if (info.group == 0 && info.child == 0) {//ROOT模式
						VSPref.setUserValue(getActivity(), info.enabled, "INSTALL_FOR_ROOT");
						if (!RootShell.isRooted()) {
							Toast.makeText(getActivity(), R.string.setting_not_root_toast, Toast.LENGTH_SHORT).show();
							VSPref.setUserValue(getActivity(), false, "INSTALL_FOR_ROOT");
						} else {
							Toast.makeText(getActivity(), R.string.setting_rooted_toast, Toast.LENGTH_SHORT).show();
						}
						if (info.enabled) {
							info.explain = getString(R.string.setting_download_root_explain);
						} else {
							// Turning off adds a second toast after the rooted/not-rooted one.
							Toast.makeText(getActivity(), R.string.setting_close_toast, Toast.LENGTH_SHORT).show();
							if (RootShell.isRooted()) {
								info.explain = getString(R.string.setting_download_root_explain_close);
							} else {
								info.explain = getString(R.string.setting_notdownload_root_explain_close);
							}
						}
					} else if (info.group == 0 && info.child == 1) {//下载后删除安装包
						// The explanation is set before the value is stored, unlike the other
						// branches. This order has no effect, because the rebind rewrites both.
						if (info.enabled) {
							info.explain = getString(R.string.setting_download_delete_explain);
						} else {
							info.explain = getString(R.string.setting_download_delete_explain_close);
						}
						VSPref.setUserValue(getActivity(), info.enabled, "NEW_DELETE_APK");
					} else if (info.group == 1 && info.child == 0) {//仅WIFI下载apk
						VSPref.setUserValue(getActivity(), info.enabled, "ONLY_WIFI_DOWNLOAD");
						if (info.enabled) {
							info.explain = getString(R.string.setting_data_network_explain);
						} else {
							info.explain = getString(R.string.setting_data_network_explain_close);
						}
						// Reads the stored value back, so downloads are stopped only when Wi-Fi-only
						// was just turned on while on a mobile network.
						if (VSPref.getBoolean(getActivity(), "ONLY_WIFI_DOWNLOAD") && NetworkUtils.isMobileNetwork(getActivity())) {
							DownloadManager2.getInstance().stopAllDownload();
						}
					} else if (info.group == 1 && info.child == 1) {//显示应用介绍图
						VSPref.setUserValue(getActivity(), info.enabled, "SHOW_APP_SCREENSHOT");
						if (info.enabled) {
							info.explain = getString(R.string.setting_data_show_explain);
						} else {
							info.explain = getString(R.string.setting_data_show_explain_close);
						}
					} else if (info.group == 2 && info.child == 0) {//apk更新通知
						VSPref.setUserValue(getActivity(), info.enabled, "UPDATE_NOTIFICATION");
						if (info.enabled) {
							info.explain = getString(R.string.setting_system_update_explain);
						} else {
							info.explain = getString(R.string.setting_system_update_explain_close);
						}
					} else if (info.group == 2 && info.child == 1) {//观察精选通知
						VSPref.setUserValue(getActivity(), info.enabled, "PUSH_NOTIFICATION");
						if (info.enabled) {
							info.explain = getString(R.string.setting_system_push_explain);
						} else {
							info.explain = getString(R.string.setting_system_push_explain_close);
						}
					} else if (info.group == 2 && info.child == 2) {//快速导航
						// On API 21 and above without usage-stats permission, nothing is stored.
						// Event A1 is reported and the dialog is shown, so the rebind below still
						// shows the switch off until onResume stores the outcome. Otherwise the
						// value is stored and the floating service is started straight away.
						if (info.enabled) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								if (!AppInfoUtils.hasUsageStatsPermission(getActivity())) {
									SimpleStatReporter.reportSimpleEvent(getActivity(), "A1");
									showUsageAccessDialog();
								} else{
									VSPref.setUserValue(getActivity(), info.enabled, "QUICK_NAVIGATION");
									FloatingService.startIfEnabled(getActivity());
								}
							} else {
								VSPref.setUserValue(getActivity(), info.enabled, "QUICK_NAVIGATION");
								FloatingService.startIfEnabled(getActivity());
							}
							// This text is assigned even when only the dialog was shown. The
							// rebind replaces it with the text for the stored value.
							info.explain = getString(R.string.setting_system_quick_explain);
						}  else {
							// Turning off only stores false. The floating service is not stopped
							// here, and getChildView calls startIfEnabled again on the rebind.
							VSPref.setUserValue(getActivity(), info.enabled, "QUICK_NAVIGATION");
							info.explain = getString(R.string.setting_system_quick_explain_close);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		};

		/**
		 * One row of the list. group and child are filled in by getChildView, and enabled is
		 * overwritten there from preferences, so the default true matters only before the first
		 * bind.
		 */
		public static class SettingItem {
			String title;
			String explain;
			int group;
			int child;
			boolean enabled = true;
		}

	}
}
