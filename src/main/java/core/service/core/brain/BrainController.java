package core.service.core.brain;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import core.global.Logger;
import core.service.core.CoreService;
import core.service.core.DeviceState;
import core.service.core.brain2.BaseComponent;
import core.service.core.brain2.Brain;
import core.util.NetworkUtils;

import java.util.List;

public class BrainController implements Brain {

    private final CoreService coreService;
    private final DeviceState deviceState;

    private List<BaseComponent> tasks = null;

    private final Context appContext;
    private final HandlerThread loaderThread;
    private final Handler loaderHandler;
    private final Handler mainHandler;


    public BrainController(CoreService service) {
        if(service == null) throw new NullPointerException("coreService must not be null!");
        this.coreService = service;
        this.appContext = this.coreService.getApplicationContext();

        loaderThread = new HandlerThread("CoreServiceBrain.loader", Process.THREAD_PRIORITY_BACKGROUND);
        loaderThread.start();

        loaderHandler = new Handler(loaderThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        initTasks();

        deviceState = new DeviceState();
        initDeviceState();
    }

    private void initTasks() {
        tasks = new TaskRegistry(this).getComponents();
    }

    private void initDeviceState() {
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        deviceState.setScreenOn(pm.isScreenOn());
        deviceState.setWifiConnected(NetworkUtils.isWifiConnected(appContext));

        IntentFilter filter = new IntentFilter();
        filter.addAction(android.content.Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = appContext.registerReceiver(null, filter);

        updateBattery(batteryStatus);
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public DeviceState getModule() {
        return deviceState;
    }

    @Override
    public void dispatchCommand(Intent intent, int flags, int startId) {
        if (tasks != null) {
            for (BaseComponent tp : tasks) {
                try {
                    tp.onStartCommand(intent, flags, startId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dispatchIntent(Intent intent) {
        if (intent != null && tasks != null) {
            dispatchStateChange(intent);
            for (BaseComponent tp : tasks) {
                try {
                    tp.handleIntent(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchStateChange(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(Intent.ACTION_POWER_CONNECTED, action)
                || TextUtils.equals(Intent.ACTION_POWER_DISCONNECTED, action)) {
            updateBattery(intent);
        } else if (TextUtils.equals(Intent.ACTION_SCREEN_ON, action)) {
            deviceState.setScreenOn(true);
        } else if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, action)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.content.Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = appContext.registerReceiver(null, filter);
            updateBattery(batteryStatus);
            deviceState.setScreenOn(false);
        } else if (TextUtils.equals("android.net.wifi.STATE_CHANGE", action)
                || TextUtils.equals("android.net.conn.CONNECTIVITY_CHANGE", action)
                || TextUtils.equals("android.net.wifi.WIFI_STATE_CHANGED", action)) {
            boolean isWifi = NetworkUtils.isWifiConnected(appContext);
            deviceState.setWifiConnected(isWifi);
            deviceState.setMobileConnected(NetworkUtils.isNetworkConnected(appContext));
        }
    }

    @Override
    public void start() {
        if (tasks != null) {
            for (BaseComponent tp : tasks) {
                try {
                    tp.onCreate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void stop() {
        if (tasks != null) {
            for (BaseComponent tp : tasks) {
                try {
                    tp.onDestroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(loaderThread != null) {
                loaderThread.quitSafely();
            }
        }
    }

    @Override
    public void post(Runnable r) {
        mainHandler.post(r);
    }

    @Override
    public void postDelayed(Runnable r) {
        loaderHandler.post(r);
    }

    private void updateBattery(Intent intent) {
        if (intent != null) {
            Logger.log("BatteryDevice", intent.getAction());
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float percent = (float) level / (float) scale;
            int mCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean adaptedCharging = mCharging == BatteryManager.BATTERY_STATUS_CHARGING
                    || mCharging == BatteryManager.BATTERY_STATUS_FULL;
            deviceState.setCharging(adaptedCharging);
            deviceState.setBatteryPercent((int) (percent * 100));

        }
    }

}
