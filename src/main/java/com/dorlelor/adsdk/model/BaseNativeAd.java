package com.dorlelor.adsdk.model;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One native ad as a network's custom event hands it over: texts and image urls.
 */
public class BaseNativeAd {
    protected String title;
    protected String description;
    protected String iconUrl;
    protected String coverImageUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void displayCoverImage(Context context, ImageView imageView) {
        Glide.with(context).load(coverImageUrl).into(imageView);
    }
}
