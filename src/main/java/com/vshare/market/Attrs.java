package com.vshare.market;

/**
 * Styleable attribute arrays the app's custom views read by index; the order of each
 * declare-styleable in res/values/attrs.xml is the index order the views use.
 */
public final class Attrs {

    public static final class Styleables {
        public static final int[] cleaner = R.styleable.cleaner;
        public static final int[] dotView = R.styleable.dotView;
        public static final int[] RecommendationView = R.styleable.RecommendationView;
        public static final int[] Drawerlayout_item = R.styleable.Drawerlayout_item;
        public static final int[] RatioImageView = R.styleable.RatioImageView;
        public static final int[] VSRatingBar = R.styleable.VSRatingBar;
    }
}
