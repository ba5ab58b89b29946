/*
 * Issues a GET for each given URL in order, through the shared HttpClient in UseCache mode; a null
 * array does nothing.
 */
package core.util;

import core.global.HttpClient;

public class ImagePreloader {

    private static final String TAG = ImagePreloader.class.getSimpleName();

    public static void preloadImages(String... urls) {
        if (null != urls) {
            for (int i = 0; i < urls.length; i++) {
                String url = urls[i];
                HttpClient.getInstance().newGetRequest()
                        .url(url)
                        .cacheMode(HttpClient.CacheMode.UseCache)
                        .execute();
            }
        }
    }
}
