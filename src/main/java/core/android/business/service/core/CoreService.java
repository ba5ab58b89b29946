package core.android.business.service.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import core.android.business.global.Logger;
import core.android.business.service.core.ops.api.CoreServiceApi;
import core.android.business.service.core.ops.impl.CoreServiceImpl;

/**
 * Long-running background service that hands its lifecycle callbacks to a CoreServiceApi handler
 * and listens for device state broadcasts while it is alive.
 */
public class CoreService extends Service {
    private static final String tag = CoreService.class.getSimpleName();

    CoreServiceApi serviceHandler;
    private boolean receiverRegistered = false;

    private final StateReceiver stateReceiver = new StateReceiver(this);

    /**
     * The receiverRegistered flag keeps the receiver from being registered twice, so a single
     * unregister call always balances it.
     */
    private void registerStateReceiver() {
        if (!this.receiverRegistered) {
            this.receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            // 1000 is the highest priority an IntentFilter accepts for ordinary apps, so this
            // receiver is among the first to see ordered broadcasts.
            filter.setPriority(1000);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // Custom actions use the implementation package as a prefix; any sender must use
            // exactly these strings for them to reach this receiver.
            filter.addAction("core.android.business.service.core.ops.impl.runningappscanner");
            filter.addAction("core.android.business.service.core.ops.impl.vsstatsuseractionfile");
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(this.stateReceiver, filter);
        }
    }

    public static void launch(Context context) {
        launchWithAction(context, null);
    }

    /**
     * A null action starts the service with a plain intent; onStartCommand then gets an intent
     * whose action is null.
     */
    public static void launchWithAction(Context context, String action) {
        Logger.log(tag, tag + "->startCoreService()");
        Intent intent = new Intent(context, CoreService.class);
        if (action != null) {
            intent.setAction(action);
        }
        context.startService(intent);
    }

    /**
     * Only unregisters if registered, because unregisterReceiver throws IllegalArgumentException
     * for an unknown receiver.
     */
    private void unregisterStateReceiver() {
        if (this.receiverRegistered) {
            this.receiverRegistered = false;
            unregisterReceiver(this.stateReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; any bindService call fails with this exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(tag, tag + "->onCreate()");
        // The handler must exist before the receiver is registered and before any onStartCommand
        // or onDestroy call, since those use it without a null check.
        serviceHandler = new CoreServiceImpl(this);
        registerStateReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(tag, tag + "->onDestroy()");
        unregisterStateReceiver();
        // Runs after the receiver is removed, so no broadcast can reach the handler while it tears
        // down.
        serviceHandler.handleDestroy();
        // restart the service once it has been destroyed
        launch(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(tag, tag + "->onStartCommand()");
        serviceHandler.handleStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and handleStartCommand must accept that.
        return START_STICKY;
    }

    @Override
    @SuppressLint("NewApi")
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.log(tag, tag + "->onTaskRemoved()");
        serviceHandler.handleTaskRemoved();
    }
}
