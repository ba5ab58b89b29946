/*
 * Process-wide download front end that forwards queue, state, listener and install-status calls to
 * a DownloadRegistry it creates; most methods are synchronized on the manager, so callers on
 * different threads take turns. It has logic of its own in three places. addTask builds an item
 * from raw fields. getState falls back to the installed package when nothing is tracked.
 * refreshUpdates flags stored records that have newer versions, and syncInstalled then replaces
 * the registry's item list.
 */
package core.feature.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import core.data.base.VSCommonItem;
import core.feature.download.db.DownloadDbUtils;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.feature.download.support.DownloadProgressListener;
import core.util.NetworkUtils;
import core.global.VSApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager2 {
	/**
	 * Built at class load, so getInstance needs no locking and never returns null.
	 */
	private static final DownloadManager2 instance = new DownloadManager2();
	private final String tag = this.getClass().getSimpleName();
	private final DownloadRegistry store;

	public static DownloadManager2 getInstance() {
		return instance;
	}

	public List<DownloadItem> getActiveItems() {
		return store.getActiveItems();
	}

	public List<DownloadItem> getFinishedItems() {
		return store.getFinishedItems();
	}

	public int getCount() {
		return store.getActiveCount();
	}

	public DownloadManager2() {
		store = new DownloadRegistry();
	}

	public synchronized void cancelDownload(String objid) {
		store.cancelDownload(objid);
	}

	public synchronized void addItem(VSCommonItem item) {
		store.onDownloadAction(item, false);
	}

	public synchronized void addItems(List<VSCommonItem> items) {
		store.onDownloadActions(items);
	}

	public synchronized DownloadItem getFinishedDownload(String objid, int version) {
		DownloadItem firstItem = store.getDownloadInfoByVersion(objid, version);

		// Only a packed state whose low four bits equal 5 is returned; for example 805 passes,
		// while 803, an unknown objid or an unknown version all give null.
		if (null != firstItem && DownloadState.getState(firstItem.downloadState) == 5) {
			return firstItem;
		}
		return null;
	}

	public synchronized void addTask(String appName, String objid, int versionCode, String uriAsString) {
		VSCommonItem item = new VSCommonItem();
		item.title = appName;
		// Every task gets item_type 0 and css 2032. addItem then re-enters this same monitor,
		// which Java allows, and hands the item to the registry as a single action.
		item.item_type = 0;
		item.css = 2032;
		item.version_code = versionCode;
		item.download_url = uriAsString;
		item.objid = objid;
		addItem(item);
	}

	public synchronized void stopAllDownload() {
		store.stopAllDownload();
	}

	public synchronized void resumeAllDownload() {
		store.resumeAllDownload();
	}

	public synchronized void resumeDownload(DownloadItem item) {
		store.resumeDownload(item);
	}

	public synchronized int getState(Context context, String objid, int code) {
		// A tracked download returns its stored packed value. Otherwise the installed package
		// decides: a versionCode below code gives 8, and one at or above code gives 6, since
		// progress 0 adds nothing in encode. A package that is not installed throws inside
		// isUpdateAvailable, so the result stays 0.
		int stateItem = 0;
		DownloadItem downloadItem = getDownload(objid);
		if (downloadItem != null) {
			return downloadItem.downloadState;
		} else {
			try {
				if (isUpdateAvailable(context, objid, code)) {
					stateItem = DownloadState.encode(0, 8);
				} else {
					stateItem = DownloadState.encode(0, 6);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return stateItem;
		}
	}

	public synchronized DownloadItem getDownload(String objid) {
		return store.getDownloadInfo(objid);
	}

	public synchronized void renameTask(String objid, String newPackageName, String appName) {
		store.renameTask(objid, newPackageName, appName);
	}

	public synchronized boolean isUpdateAvailable(Context mContext, String objid, int code) throws Exception {
		// objid is used as the package name, and getPackageInfo throws NameNotFoundException when
		// that package is not installed; installed 10 against code 12 gives true, and 12 against
		// 12 gives false.
		PackageInfo pkg = mContext.getPackageManager().getPackageInfo(objid, 0);
		if (pkg != null) {
			return pkg.versionCode < code;
		}
		throw new Exception();
	}

	public synchronized void deleteDownload(String filePath) {
		store.removeByFilePath(filePath);
	}

	public synchronized void markInstalled(String objid, boolean isDeleteFile) {
		store.markInstalled(objid, isDeleteFile);
	}

	public synchronized void markUninstalled(String objid) {
		store.markUninstalled(objid);
	}

	public synchronized void markInstalling(String objid) {
		store.markInstalling(objid);
	}

	public synchronized void removeDownload(String objid, boolean isDeleteFile) {
		store.removeDownload(objid, isDeleteFile);
	}

	public synchronized void clearFinished() {
		store.clearFinished();
	}

	public synchronized void addListener(DownloadProgressListener listener) {
		store.addObserver(listener);
	}

	public synchronized void removeListener(DownloadProgressListener updater) {
		store.removeObserver(updater);
	}

	public synchronized int[] getPosition(String objid) {
		return store.getPosition(objid);
	}

	/**
	 * The app's own package is dropped when its version_code is not newer than the running build.
	 * That drop leads to one markInstalled call with file deletion, made before setAllItems
	 * replaces the registry's list with the remaining items.
	 */
	private synchronized void syncInstalled(List<DownloadItem> items) {
		if (items == null) {
			return;
		}
		String packageName = VSApplication.getInstance().getPackageName();
		boolean isCoreUpdate = false;
		List<DownloadItem> updateList = new ArrayList<DownloadItem>();
		for (DownloadItem item : items) {
			if (TextUtils.equals(item.objid, packageName)) {
				//自身应用已是该版本或更新时跳过
				if (item.version_code <= NetworkUtils.getAppVersionCode(VSApplication
						.getInstance())) {
					isCoreUpdate = true;
					continue;
				}
			}
			store.setJumpStyle(item);
			updateList.add(item);
			com.lordador.c.b_2<File> info = item.file;
			int status = DownloadState.getState(item.downloadState);

			// An item stored as state 1 or 2 with no file handle moves to state 3; withState keeps
			// the progress bits, so 801 becomes 803.
			if (info == null && (status == 2 || status == 1) ) {
				item.downloadState = DownloadState.withState(item.downloadState, 3);
			}

		}
		if (isCoreUpdate) {
			getInstance().markInstalled(packageName, true);
		}
		store.setAllItems(updateList);
	}

	public synchronized boolean hasDownload(String objid) {
		return store.isDownloading(objid);
	}

	// 刷新更新app
	public synchronized void refreshUpdates(Context context) {
		// isUpdated is set for each record from isUpdateAvailable; when that throws, the record
		// keeps its previous isUpdated and still goes on to syncInstalled.
		List<DownloadItem> items = DownloadDbUtils.queryRecords(context);
		if (items != null) {
			for (DownloadItem item : items) {
				try {
					item.isUpdated = getInstance().isUpdateAvailable(context,
							item.objid, item.version_code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			syncInstalled(items);
		}
	}

	public void updateNotification() {
		store.updateNotification();
	}
}
