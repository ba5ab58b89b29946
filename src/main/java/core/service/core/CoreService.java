package core.service.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import core.global.Logger;
import core.service.core.brain2.Brain;
import core.service.core.brain.BrainController;

public class CoreService extends Service {

    private static final String TAG = CoreService.class.getSimpleName();

    private final ScreenReceiver receiver = new ScreenReceiver();
    private boolean receiverRegistered = false;

    private Brain brain;

    public static void startCoreService(Context context) {
        startCoreService(context, null);
    }

    public static void startCoreService(Context context, String action) {
        Logger.log(TAG, TAG+"->startCoreService()");

        Intent intentCoreService = new Intent(context, CoreService.class);
        if(action != null) intentCoreService.setAction(action);
        context.startService(intentCoreService);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log(TAG, TAG+"->onCreate()");

        brain = new BrainController(this);

        registerReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(TAG, TAG+"->onStartCommand()");

        brain.dispatchCommand(intent, flags, startId);

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException();
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Logger.log(TAG, TAG+"->onTaskRemoved()");

        brain.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.log(TAG, TAG+"->onDestroy()");

        unregisterReceivers();

        brain.stop();

        CoreService.startCoreService(getApplicationContext());
    }

    private void registerReceivers() {

        if(receiverRegistered) return;
        receiverRegistered = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");

        intentFilter.addAction("core.android.business.service.core.ops.impl.runningappscanner");
        intentFilter.addAction("core.android.business.service.core.ops.impl.vsstatsuseractionfile");

        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);


        registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceivers() {
        if(!receiverRegistered) return;
        receiverRegistered = false;
        unregisterReceiver(receiver);
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            brain.dispatchIntent(intent);
        }
    }

}
