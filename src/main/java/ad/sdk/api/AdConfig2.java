package ad.sdk.api;

/**
 * One ad source of a channel: the network's publisher and placement ids, the ad size (what view
 * the source builds), and how many ads it caches for how many seconds (0 keeps the defaults).
 */
public class AdConfig2 {
    public String publishId;
    public String placeId;
    public int adSize;
    public int cacheCount;
    public int cacheTime;

    public AdConfig2(String publishId, String placeId, int adSize) {
        this.publishId = publishId;
        this.placeId = placeId;
        this.adSize = adSize;
    }
}
