/*
 * Fetches search-screen recommendations from a server, parses them into an icon group and a
 * keyword group, and hands out random subsets of each. requestRecommendations starts the request.
 * Its success callback parses the response on the main thread and stores the result in
 * mRecommendations, which getRandomRecommendations reads and onDestroy clears. Until a response
 * has been parsed, or after onDestroy, callers get null.
 */
package core.android.business.data;

import android.text.TextUtils;

import core.android.business.data.base.VSCommonItem;
import core.android.business.global.CacheMode;
import core.android.business.global.HttpClient;
import core.android.business.global.ResponseCallback;
import core.android.business.mvp.util.JsonUtils;
import core.android.business.mvp.util.MainThreadPoster;
import core.android.business.util.ByteHasher;

import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load recommendations(icon area and keyword area) for search activity
 *
 */
public class SearchRecommendationLoader {
    private static SearchRecommendationLoader sInstance;

    private final boolean DEBUG = false;

    private final String TAG = getClass().getSimpleName();

    /**
     * Index 0 holds the icon recommendations and index 1 the keyword ones. It is volatile because
     * a posted runnable writes it while getRandomRecommendations callers read it.
     */
    volatile SearchRecommendation[][] mRecommendations;

    private SearchRecommendationLoader() {

    }

    public static SearchRecommendationLoader getInstance() {
        // Checks and creates under the class lock, so concurrent first calls end up sharing one
        // instance.
        synchronized (SearchRecommendationLoader.class) {
            if (( sInstance == null )) {
                sInstance = new SearchRecommendationLoader();
            }
            return sInstance;
        }
    }

    /**
     * 解析从服务器获取的recommendations
     *
     * @param recommends JSON对象字符串
     * @return SearchRecommendation[][]
     */
    private SearchRecommendation[][] parseRecommendation(String recommends) {
        if (recommends == null) {
            return null;
        } else {
            // There are always two slots, even when parsing fails, and a JSON error leaves any
            // slot not yet filled as null. For example, a bad keyword array leaves result[0] set
            // and result[1] null.
            SearchRecommendation[][] result = new SearchRecommendation[2][];
            try {
                JSONObject jsonObject = new JSONObject(recommends);
                JSONObject dataObject = jsonObject.getJSONObject("data");

                JSONArray wordJsonArray = dataObject.getJSONArray("typeword");
                JSONArray iconJsonArray = dataObject.getJSONArray("typeicon");
                // Icons go first and keywords second, which is the order getRandomRecommendations
                // pairs with iconNum and keywordNum.
                result[0] = parseRecommendation(iconJsonArray);
                result[1] = parseRecommendation(wordJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 将JSONArray转换成JavaBean对象
     *
     * @param recommends JSONArray
     * @return SearchRecommendation[]
     */

    private SearchRecommendation[] parseRecommendation(JSONArray recommends) throws JSONException {
        if (recommends == null) {
            return null;
        }
        int length = recommends.length();
        SearchRecommendation[] result = new SearchRecommendation[length];
        for (int i = 0; i < length; i++) {
            JSONObject recommendObject;
            recommendObject = recommends.getJSONObject(i);
            SearchRecommendation r = JsonUtils.fromJson(recommendObject, SearchRecommendation.class);

            // A present jump payload is decoded, made into a string with the platform default
            // charset and parsed into value. A decode IOException only leaves value null, but a
            // JSONException from the decoded text escapes and aborts the whole array.
            if (!TextUtils.isEmpty(r.jump_css_value)) {
                try {
                    byte[] a = ByteHasher.decode(r.jump_css_value);
                    String cssValue = new String(a);
                    r.value = JsonUtils.fromJson(new JSONObject(cssValue), VSCommonItem.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            result[i] = r;
        }

        return result;
    }

    /**
     * 从服务器返回的recomendations中，随机挑选指定数量的SearchRecommendation
     *
     * @param recommends      从服务器返回并解析过的recommendations(icons或keywords)
     * @param expectedLength  期望的长度
     * @return 随机挑选的的SearchRecommendation数组
     */
    private SearchRecommendation[] pickRandomRecommendations(SearchRecommendation[] recommends,
                                                                   final int expectedLength) {
        if (recommends == null) {
            return null;
        }

        if (expectedLength < 0) {
            throw new IllegalArgumentException();
        }

        // At most every item is taken. With 5 recommendations and expectedLength 3, three distinct
        // entries come back in random order; with expectedLength 8, all five come back shuffled.
        int actualNum = Math.min(recommends.length, expectedLength);
        SearchRecommendation[] recommendationsGot = new SearchRecommendation[actualNum];
        Set<Integer> indexRecord = new HashSet<Integer>();
        Random random = new Random();
        int actualIndex = 0;
        // Draws random indices and skips repeats until enough distinct ones are collected. An
        // empty input gives actualNum 0, so nextInt is never called with 0.
        while (indexRecord.size() < actualNum) {
            int randomIndex = random.nextInt(recommends.length);
            if (!indexRecord.contains(randomIndex)) {
                recommendationsGot[actualIndex++] = recommends[randomIndex];
                indexRecord.add(randomIndex);
            }
        }

        return recommendationsGot;
    }

    public SearchRecommendation[][] getRandomRecommendations(int iconNum, int keywordNum) {
        // A length under 2 is treated the same as having no data.
        if (( mRecommendations == null ) || ( mRecommendations.length < 2 )) {
            return null;
        } else {
            SearchRecommendation[][] result = new SearchRecommendation[2][];
            int[] expectedLengthOfEach = {
                    iconNum, keywordNum
            };
            for (int i = 0; i < result.length; i++) {
                // Each call makes fresh random picks, so repeated calls can return different
                // subsets.
                result[i] = pickRandomRecommendations(mRecommendations[i], expectedLengthOfEach[i]);
            }
            return result;
        }
    }

    /**
     * Drops the parsed data, so getRandomRecommendations returns null until a new response is
     * parsed.
     */
    public void onDestroy() {
        mRecommendations = null;
    }

    /**
     * 从活动本地加载recommendations
     */
    final void loadLocalRecommendations() {
    }


    /**
     * Request recommendations for search activity from back-end. <br/>
     * When this async operation is done, the recommendations should be accessible.
     */
    public void requestRecommendations() {
        // The client is given UseCache mode. Both callbacks hand their work to the main thread
        // through MainThreadPoster, so the parsing and the field write happen there.
        HttpClient.getInstance().builder().url("http://recommend.example/api/hotsearch/").cacheMode(CacheMode.UseCache)
        .callback(new ResponseCallback() {

            @Override
            public void onFailure(String errMsg) {
                // On failure the fallback runs on the main thread, and mRecommendations keeps its
                // previous value.
                MainThreadPoster.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalRecommendations();
                    }
                });


            }

            @Override
            public void onSuccess(final String content) {
                MainThreadPoster.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mRecommendations = parseRecommendation(content);
                    }
                });
            }
        }).execute();
    }
}
