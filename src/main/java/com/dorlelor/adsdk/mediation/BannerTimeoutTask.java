package com.dorlelor.adsdk.mediation;

import java.lang.ref.WeakReference;

/**
 * Posted when a network starts loading; if the network has not answered when it runs, the
 * adapter moves on to the next network.
 */
class BannerTimeoutTask implements Runnable {
    private final WeakReference<CustomEventBannerAdapter> adapterRef;

    BannerTimeoutTask(CustomEventBannerAdapter adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void run() {
        CustomEventBannerAdapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.loadNextOrFail("timeout");
        }
    }
}
