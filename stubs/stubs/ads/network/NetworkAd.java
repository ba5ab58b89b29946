// Stand-in for the ad networks the ad SDK mediates. This file: one of their native ads, as the
// ad server stand-in describes it; a click hits its click track link and opens its link.
package stubs.ads.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorlelor.adsdk.model.BaseNativeAd;

import org.json.JSONObject;

class NetworkAd extends BaseNativeAd {
    private final String clickUrl;
    private final String clickTrackUrl;

    NetworkAd(JSONObject json) {
        title = json.optString("title");
        description = json.optString("description");
        iconUrl = json.optString("icon_url");
        coverImageUrl = json.optString("cover_url");
        clickUrl = json.optString("click_url");
        clickTrackUrl = json.optString("click_track_url");
    }

    void click(Context context) {
        NetworkRequest.track(clickTrackUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
