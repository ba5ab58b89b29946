package com.dorlelor.adsdk.mediation;

import java.lang.ref.WeakReference;

/**
 * Posted when a network starts loading; if the network has not answered when it runs, the
 * adapter moves on to the next network.
 */
class MultipleTimeoutTask implements Runnable {
    private final WeakReference<CustomEventMultipleAdapter> adapterRef;

    MultipleTimeoutTask(CustomEventMultipleAdapter adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void run() {
        CustomEventMultipleAdapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.loadNextOrFail("timeout");
        }
    }
}
