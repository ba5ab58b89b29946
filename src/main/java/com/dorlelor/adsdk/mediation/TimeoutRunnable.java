package com.dorlelor.adsdk.mediation;

import java.lang.ref.WeakReference;

/**
 * Posted when a network starts loading; if the network has not answered when it runs, the
 * adapter moves on to the next network.
 */
class TimeoutRunnable implements Runnable {
    private final WeakReference<CustomEventNativeAdapter> adapterRef;

    TimeoutRunnable(CustomEventNativeAdapter adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void run() {
        CustomEventNativeAdapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.tryNextOrFail("timeout");
        }
    }
}
