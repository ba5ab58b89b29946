// Stand-in for the ad networks the ad SDK mediates. This file: one of their native ads, as the
// ad server stand-in describes it.
package stubs.ads.network;

import com.dorlelor.adsdk.model.BaseNativeAd;

import org.json.JSONObject;

class NetworkAd extends BaseNativeAd {
    NetworkAd(JSONObject json) {
        title = json.optString("title");
        description = json.optString("description");
        iconUrl = json.optString("icon_url");
        coverImageUrl = json.optString("cover_url");
    }
}
