package core.global;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.vshare.market.R;

import core.feature.download.DownloadManager2;
import core.receiver.AppChangeReceiver;
import core.service.DownloadHandleService;
import core.service.core.CoreService;
import live.LiveActivity;

import java.io.File;

/**
 * The app: the one context the static helpers reach through getInstance(), and the start-up
 * work that nothing else does.
 */
public class VSApplication extends Application {

    private static VSApplication sInstance;

    public static VSApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        StoragePath.init(getString(R.string.app_name));
        HttpClient.setContext(this);
        AppConfig2.init(this);
        AppConfig2.applyConfigFile(new File(StoragePath.getConfigFile()));
        DownloadManager2.getInstance().refreshUpdates(this);
        startService(new Intent(this, CoreService.class));
        startService(new Intent(this, DownloadHandleService.class));
        // Package broadcasts are implicit, so they reach only a receiver registered at run time.
        IntentFilter packageChanges = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageChanges.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageChanges.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageChanges.addDataScheme("package");
        registerReceiver(new AppChangeReceiver(), packageChanges);
        // The live SDK's widget and prompts run without its screen having been opened.
        LiveActivity.initSdk(this);
    }
}
