package ad.sdk.api;

import java.util.Queue;

public interface AdListener {
    void onAdLoaded(AdSource source);

    /**
     * @param failLoadQueue the sources still to try after this one
     */
    void onAdError(AdSource source, String message, Queue<AdSource> failLoadQueue);

    void onAdClicked(AdSource source);
}
