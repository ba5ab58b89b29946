/*
 * Holds process-wide SDK state in one eagerly built instance: initialize() must run first with a
 * non-null context, and until then getInstance() throws. Initialisation stores the context, its
 * resources and the optional download URL and store package from the config. It starts the
 * preference, log, web, image and gift managers only in the process whose name equals the package
 * name.
 */
package com.taldelor.vshow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import com.taldelor.vshow.manager.GiftCache;
import com.taldelor.vshow.manager.ImageLoaderManager;
import com.taldelor.vshow.manager.LogManager;
import com.taldelor.vshow.manager.PreferenceStore;
import com.taldelor.vshow.web.WebClient;

public class LiveSDK {
	private static boolean initialized = false;
	private final static LiveSDK instance = new LiveSDK();

	private Context context;
	private Resources resources;
	
	public static void initialize(Context context,LiveSDKConfig config) {
		if(context == null) {
			throw new NullPointerException();
		}
		initialized = true;
		instance.init(context,config);
	}

	private LiveSDK(){

	}
	private void init(Context context,LiveSDKConfig config) {
		this.context = context;
		this.resources = context.getResources();
		// A null config leaves both download fields null, which makes DownloadAppActivity fall
		// back to the store.
		if(config != null) {
			this.downloadUrl = config.downloadUrl;
			this.marketPackage = config.marketPackage;
		}

		// Secondary processes get the context but none of the managers; a process name that cannot
		// be resolved also counts as secondary.
		if(isMainProcess()) {
			initModules();
		}
	}

	private void initModules() {
		PreferenceStore.getInstance().init(context);
		LogManager.getInstance().init(context);
		WebClient.init(context,false);
		ImageLoaderManager.getInstance().init(context);
		GiftCache.getInstance().refreshGifts();
	}
	
	public static LiveSDK getInstance() {
		if(!initialized) {
			throw new RuntimeException("call initialize() before using getInstance()");
		}
		
		return instance;
	}

	public Resources getResources() {
		return resources;
	}

	public Context getContext() {
		return context;
	}

	private boolean isMainProcess() {
		return context.getPackageName().equals(getCurrentProcessName());
	}

	private String getCurrentProcessName() {
		int pid = android.os.Process.myPid();
		String processName = null;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches this pid against the running app processes and returns null if none matches.
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if(info.pid == pid) {
				processName = info.processName;
				break;
			}
		}
		return processName;
	}

	private String downloadUrl;
	private String marketPackage;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMarketPackage() {
        return marketPackage;
    }

    public static class LiveSDKConfig {
        public String downloadUrl;
        public String marketPackage;
    }
}
