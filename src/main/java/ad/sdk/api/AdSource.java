package ad.sdk.api;

import android.content.Context;
import android.view.View;

import java.util.Queue;

/**
 * One network's ads for a channel. load gets the sources still to try should this one fail.
 */
public interface AdSource {
    void load(Context context, Queue<AdSource> failLoadQueue);

    boolean hasCachedAd();

    View getView();

    void setListener(AdListener listener);

    void destroy();
}
