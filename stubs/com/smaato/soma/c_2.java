// Stand-in for the Smaato banner SDK (com.smaato.soma, called under its obfuscated names):
// this file is the banner downloader. It asks the ad network stand-in on this machine
// (stubs.ads.AdServer, host ads.example) for a banner of the ad space and fetches its image.
package com.smaato.soma;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.smaato.soma.bannerutilities.a.a_2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class c_2 {
    static final String BANNER_URL = "http://ads.example/adsdk/banner";

    s download(AdSettings settings) {
        try {
            String url = BANNER_URL + "?publisher=" + settings.publisherId + "&adspace=" + settings.adSpaceId
                    + "&format=" + (settings.format == b_2.MEDIUMRECTANGLE ? "medrect" : "banner");
            JSONObject json = new JSONObject(new String(get(url), "UTF-8"));
            if (json.has("error_code")) {
                return new s(a_2.ERROR, json.getInt("error_code"), json.optString("error"), null, null, null);
            }
            byte[] png = get(json.getString("image_url"));
            Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
            return new s(a_2.SUCCESS, 0, null, json.optString("title"), json.optString("click_url"), image);
        } catch (Exception e) {
            return new s(a_2.ERROR, -1, String.valueOf(e), null, null, null);
        }
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
