/*
 * Reads the Play services advertising id on a background thread and stores it in the static field
 * and through AdConfig. prepareAdvertisingId starts an AdvertisingIdThread only when PackageUtils
 * reports the "com.android.vending" package installed. The thread binds to the identifier service
 * and waits on AdvertisingServiceConnection's one-slot queue until onServiceConnected hands over
 * the binder. AdvertisingIdProxy then sends a raw Binder transaction that returns the id as a
 * string, and the binding is released whether or not the read succeeds.
 */
package com.dorlelor.adsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dorlelor.adsdk.config.AdConfig;
import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the Play Services advertising id, fetched by AdvertisingIdThread and saved in AdConfig.
 */
public class AdvertisingIdUtils {
    /**
     * Null until a worker thread reads the id; it is written from that thread, not from the
     * caller's.
     */
    static String advertisingId;

    /**
     * Returns at once with no result, so callers read advertisingId or AdConfig later; nothing
     * starts when the package check fails.
     */
    public static void prepareAdvertisingId(Context context) {
        if (PackageUtils.isApkInstalled(context, "com.android.vending")) {
            new AdvertisingIdThread(context).start();
        }
    }

    static class AdvertisingIdProxy implements IInterface {
        private IBinder remote;

        public AdvertisingIdProxy(IBinder remote) {
            this.remote = remote;
        }

        public IBinder asBinder() {
            return remote;
        }

        /**
         * Synchronous call (flags 0) with transaction code 1. readException rethrows an error
         * reported by the service before the string is read, and both parcels are recycled even
         * when that throws.
         */
        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    static class AdvertisingServiceConnection implements ServiceConnection {
        /**
         * Makes waitForBinder single-use; a second call throws IllegalStateException.
         */
        boolean connected = false;

        /**
         * Capacity one hands the binder from the main-thread callback to the waiting worker.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException localInterruptedException) {
                ExceptionHandlerFactory.createExceptionHandler().handleException(localInterruptedException);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Blocks with no timeout until onServiceConnected puts a binder.
         */
        public IBinder waitForBinder() throws InterruptedException {
            if (connected)
                throw new IllegalStateException();
            connected = true;
            return binderQueue.take();
        }
    }

    /**
     * Binds the Play Services advertising id service, reads the id through the proxy and saves it.
     */
    static class AdvertisingIdThread extends Thread {
        private final Context context;

        AdvertisingIdThread(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return;
            }
            try {
                // waitForBinder blocks here. onServiceConnected is delivered on the main thread,
                // so this wait must stay off it.
                String id = new AdvertisingIdProxy(connection.waitForBinder()).getAdvertisingId();
                advertisingId = id;
                AdConfig.setAdvertisingId(context, id);
            } catch (Exception e) {
                ExceptionHandlerFactory.createExceptionHandler().handleException(e);
            } finally {
                context.unbindService(connection);
            }
        }
    }
}
