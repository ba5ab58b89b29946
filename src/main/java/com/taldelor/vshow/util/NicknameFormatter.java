package com.taldelor.vshow.util;

import android.text.TextUtils;

import java.util.Locale;

/** How the live SDK writes a user's name and large counts. */
public final class NicknameFormatter {
    private NicknameFormatter() {
    }

    /** The nickname, or the V-Show id when the user has none. */
    public static String format(String nickname, String vshowId) {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return vshowId != null ? vshowId : "";
    }

    /** 999 → "999", 1234 → "1.2K", 2500000 → "2.5M". */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return String.format(Locale.US, "%.1fK", count / 1000f);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }
}
