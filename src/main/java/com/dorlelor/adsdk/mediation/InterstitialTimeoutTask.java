package com.dorlelor.adsdk.mediation;

import java.lang.ref.WeakReference;

/**
 * Posted when a network starts loading; if the network has not answered when it runs, the
 * adapter moves on to the next network.
 */
class InterstitialTimeoutTask implements Runnable {
    private final WeakReference<CustomEventInterstitialAdapter> adapterRef;

    InterstitialTimeoutTask(CustomEventInterstitialAdapter adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void run() {
        CustomEventInterstitialAdapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.loadNextOrFail("timeout");
        }
    }
}
