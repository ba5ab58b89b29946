/*
 * Home-screen model that supplies hot search words, client update checks, preferences, memory and
 * storage use and the upgrade count to HomePresenter. Hot words are first read from the bundled
 * hotword.json on a background thread. Unless the FIRST_START preference is true, they are then
 * replaced by the parsed network response when it arrives. Attaching a presenter starts search
 * recommendation requests, and destroy ends them. Several methods cast getPresenter() to
 * HomePresenter, so the attached presenter must be one.
 */
package core.mvp.presenter;

import android.content.Context;

import core.data.ClientUpdateInfo;
import core.data.CommonBase;
import core.data.SearchRecommendationLoader;
import core.data.base.VSListData;
import core.feature.clean.system.SystemUtils;
import core.feature.stats.StatConfig;
import core.global.HttpClient;
import core.global.Logger;
import core.mvp.base.BaseModel;
import core.mvp.base.Contracts;
import core.mvp.base.ModelStrategy;
import core.mvp.base.ThreadUtils;
import core.mvp.list.HomePresenter;
import core.mvp.view.MainContract;
import core.preference.VSPref;
import core.service.core.brain.ApiRequest;
import core.util.ImagePreloader;
import core.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotwordPresenter extends BaseModel<VSListData> implements MainContract.MainPresenter {

    /**
     * Volatile because background threads write it and getHotwords reads it on the caller's
     * thread. It stays null until a source parses, and a failed parse overwrites an earlier list
     * with null.
     */
    private volatile String[] hotwords = null;

    public HotwordPresenter(VSListData model, ModelStrategy<VSListData> strategy) {
        super(model, strategy);
    }

    @Override
    public void attachPresenter(Contracts.ModelCallback presenter) {
        super.attachPresenter(presenter);
        // Recommendations are requested as soon as a presenter is attached, not when data is
        // loaded.
        SearchRecommendationLoader.getInstance().requestRecommendations();
    }

    @Override
    public void destroy() {
        super.destroy();
        SearchRecommendationLoader.getInstance().onDestroy();
    }

    @Override
    public void loadInitialData() {
        try {
            // The flag is read on the calling thread before any background work starts. A null
            // presenter raises NullPointerException, which is rethrown wrapped in
            // RuntimeException.
            final boolean firstStart = VSPref.getBoolean(((HomePresenter) getPresenter()).getApplicationContext(), "FIRST_START");
            ThreadUtils.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // The asset list is set first so getHotwords has words even when the network
                    // step is skipped or fails. The network result comes later through the
                    // callback and replaces it.
                    hotwords = readHotwordsFromAssets();
                    // When FIRST_START is true, only the bundled list is used.
                    if (!firstStart) {
                        loadHotwordsFromNetwork();
                    }
                }
            });
        } catch (NullPointerException e) {
            throw new RuntimeException(e);
        }
    }

    public void loadHotwordsFromNetwork() {
        final HttpClient.Callback callback = new HttpClient.Callback() {
            @Override
            public void onSuccess(final String response) {
                // Parsing runs off the callback's thread. A response that does not parse sets the
                // words to null.
                ThreadUtils.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        hotwords = parseHotwords(response);
                    }
                });
            }

            // A failed request leaves the current words, such as the asset list, in place.
            @Override
            public void onFailure(String message) {

            }
        };
        HttpClient
                .getInstance()
                .newGetRequest()
                .setUrl("http://api.store.example/api/hotword/")
                .setCallback(callback)
                .execute();
    }

    @Override
    public String[] getHotwords() {
        return hotwords;
    }

    @Override
    public void checkClientUpdate() {
        // The result JSON becomes a ClientUpdateInfo that is handed to HomePresenter; an error
        // string goes to onUpdateSkipped instead. Both replies arrive asynchronously.
        ApiRequest.request(this, new ApiRequest.ResultListener() {
            @Override
            public void onSuccess(String result) {
                Logger.log(tag, tag + "->onSuccess() json = " + result);
                ClientUpdateInfo clientUpdateInfo = new ClientUpdateInfo(result);
                ((HomePresenter) getPresenter()).handleClientUpdate(clientUpdateInfo);
            }

            @Override
            public void onFailure(String error) {
                ((HomePresenter) getPresenter()).onUpdateSkipped(error);
            }
        });
    }

    /**
     * Returns null when there is no activity context, or when the asset cannot be opened, read or
     * parsed. The finally block closes the stream whether or not reading failed.
     */
    private String[] readHotwordsFromAssets() {
        String[] hotwords = null;
        Context context = ((HomePresenter) getPresenter()).getActivityContext();
        if (context != null) {
            String json = null;
            InputStream is = null;
            try {
                is = context.getAssets().open("hotword.json");
                json = IoUtils.readStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // json is still null here if opening or reading failed, and parseHotwords turns that
            // into a null result.
            hotwords = parseHotwords(json);
        }
        return hotwords;
    }

    /**
     * Expects data.data to be an array of objects that carry word. For example,
     * {"data":{"data":[{"word":"a"},{"x":1}]}} gives ["a", null], so an entry without word stays
     * null at its position. Null input, a missing key or malformed JSON gives null.
     */
    private String[] parseHotwords(String json) {
        String[] hotwords = null;
        if (null != json) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.has("data")) {
                    JSONObject dataObj = obj.getJSONObject("data");
                    if (dataObj.has("data")) {
                        JSONArray words = dataObj.getJSONArray("data");
                        if (null != words) {
                            // only handed out once every entry was read
                            String[] parsed = new String[words.length()];
                            // getJSONObject throws if an element is not an object, and that drops
                            // the whole array, not just the one entry.
                            for (int i = 0; i < words.length(); i++) {
                                JSONObject wordObj = words.getJSONObject(i);
                                if (null != wordObj && wordObj.has("word")) {
                                    parsed[i] = wordObj.getString("word");
                                }
                            }
                            hotwords = parsed;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hotwords;
    }

    @Override
    public void setPreference(Context context, String key, String value) {
        VSPref.set(context, key, value);
    }

    @Override
    public int getMemoryUsedPercent(Context context) {
        return SystemUtils.getMemoryUsedPercent(context);
    }

    @Override
    public int getStorageUsedPercent() {
        return SystemUtils.getSdcardUsedPercent();
    }

    @Override
    public String getPreference(Context context, String key) {
        return VSPref.getString(context, key);
    }

    @Override
    public int getUpgradeCount() {
        return CommonBase.getInstance().getUserAppUpgrades();
    }

    @Override
    public void onLoadSuccess(int page) {
        super.onLoadSuccess(page);
        // Only for page 1, and only when a user token is set, are the first pages of four listing
        // feeds preloaded. A NullPointerException raised during this is swallowed so it cannot
        // break the load callback.
        if(1 == page){

            try{
                if(null != StatConfig.userToken){
                    ImagePreloader.preloadImages(
                            "http://api.store.example/api/bestselect/new/?pagemode=game&page=1",
                            "http://api.store.example/api/bestselect/new/?pagemode=app&page=1",
                            "http://api.store.example/api/wallpaper/topic/?page=1",
                            "http://api.store.example/api/music/topic/?group=ringtone&page=1"
                    );
                }
            }catch (NullPointerException e){
            }
        }
    }
}
