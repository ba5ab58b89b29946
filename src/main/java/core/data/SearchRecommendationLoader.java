/*
 * Fetches hot-search suggestions over HTTP and parses them on a background thread into two groups,
 * icon entries and word entries. The result is kept in a volatile field, and callers draw random
 * samples from it through getRandomRecommendations. Sampling returns null until a response has
 * been parsed, and again after onDestroy. The single instance is created lazily under a class
 * lock.
 */
package core.data;

import android.text.TextUtils;

import core.data.base.VSCommonItem;
import core.util.ByteDigest;
import core.global.HttpClient;
import core.mvp.base.ThreadUtils;
import core.mvp.base.JsonItemParser;

import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecommendationLoader {

    private final boolean DEBUG = false;
    private final String TAG = getClass().getSimpleName();

    private static SearchRecommendationLoader sInstance;

    /**
     * Index 0 holds the typeicon entries and index 1 holds the typeword entries. The field is
     * volatile so that an array assigned by the background task is visible to the threads that
     * sample it.
     */
    private volatile SearchRecommendation[][] mRecommendations;

    private SearchRecommendationLoader(){}

    public static SearchRecommendationLoader getInstance() {
        synchronized (SearchRecommendationLoader.class) {
            if (sInstance == null)
                sInstance = new SearchRecommendationLoader();
            return sInstance;
        }
    }

    public void requestRecommendations() {
        HttpClient.Callback callback = new HttpClient.Callback() {
            @Override
            public void onSuccess(final String content) {
                ThreadUtils.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs off the callback thread, and the result is published with a
                        // single assignment.
                        mRecommendations = parseRecommendation(content);
                    }
                });
            }

            @Override
            public void onFailure(String errorString) {
                ThreadUtils.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalRecommendations();
                    }
                });
            }
        };
        HttpClient.RequestBuilder requestParam = HttpClient.getInstance().newGetRequest()
                .url("http://api.store.example/api/hotsearch/")
                .cacheMode(HttpClient.CacheMode.UseCache)
                .callback(callback);
        requestParam.execute();
    }

    private SearchRecommendation[][] parseRecommendation(String response) {
        if (response == null) {
            return null;
        }

        // If data, typeword or typeicon is missing, the exception is logged and the array comes
        // back with both slots null. If the word entries fail after the icon entries parsed, only
        // slot 0 is filled.
        SearchRecommendation[][] recommendations = new SearchRecommendation[2][];
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONObject data = jsonObj.getJSONObject("data");
            JSONArray urlArray = data.getJSONArray("typeword");
            JSONArray iconArray = data.getJSONArray("typeicon");
            recommendations[0] = parseRecommendation(iconArray);
            recommendations[1] = parseRecommendation(urlArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recommendations;
    }

    private SearchRecommendation[] parseRecommendation(JSONArray jsonArray)
            throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        SearchRecommendation[] recommendations
                = new SearchRecommendation[jsonArray.length()];
        SearchRecommendation recommendation;
        for (int i = 0; i < jsonArray.length(); i++) {
            recommendation = JsonItemParser.fromJson(
                    jsonArray.getJSONObject(i), SearchRecommendation.class);

            // jump_css_value holds encoded JSON, which is decoded and parsed into value. A decode
            // failure is only logged and leaves value null. Malformed decoded JSON throws a
            // JSONException out of the whole group parse.
            if (!TextUtils.isEmpty(recommendation.jump_css_value)) {
                try {
                    byte[] value = ByteDigest.decode(recommendation.jump_css_value);
                    String spaceJson = new String(value);
                    recommendation.value = JsonItemParser.fromJson(new JSONObject(spaceJson), VSCommonItem.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            recommendations[i] = recommendation;
        }
        return recommendations;
    }

    private void loadLocalRecommendations() {
    }

    public SearchRecommendation[][] getRandomRecommendations(int squareNum,
                                                           int linearNum) {
        // Otherwise the method returns one sample per group: squareNum entries from the icon group
        // and linearNum entries from the word group. A group that failed to parse yields null.
        if (mRecommendations == null
                 || mRecommendations.length < 2) {
            return null;
        }
        SearchRecommendation[][] recommendations = new SearchRecommendation[2][];
        int[] nums = {squareNum, linearNum};
        for (int i = 0; i < recommendations.length; i++) {
            recommendations[i] = pickRandomRecommendations(mRecommendations[i],
                    nums[i]);
        }
        return recommendations;
    }

    /**
     * Picks min(origin.length, randomNum) distinct entries by drawing random indices until that
     * many unique ones are collected, so the result comes out in random order. For example, with 5
     * entries, randomNum 3 returns 3 distinct entries, and randomNum 8 returns all 5 shuffled. A
     * null group returns null, and a negative count throws IllegalArgumentException.
     */
    private SearchRecommendation[] pickRandomRecommendations(SearchRecommendation[] origin,
                                                           int randomNum) {
        if (origin == null) {
            return null;
        }
        if (randomNum < 0) {
            throw new IllegalArgumentException();
        }
        int num = Math.min(origin.length, randomNum);
        SearchRecommendation[] results = new SearchRecommendation[num];
        int resultIndex = 0;
        Set<Integer> wasPicked = new HashSet<Integer>();
        Random random = new Random();
        int nextInt;
        // When origin is empty, num is 0 and the loop body never runs, so nextInt is never called
        // with a zero bound.
        while (wasPicked.size() < num) {
            nextInt = random.nextInt(origin.length);
            if (wasPicked.contains(nextInt)) {
                continue;
            }
            results[resultIndex++] = origin[nextInt];
            wasPicked.add(nextInt);
        }
        return results;
    }

    public void onDestroy() {
        // Drops the parsed data, so sampling returns null until another request succeeds.
        mRecommendations = null;
    }
}
