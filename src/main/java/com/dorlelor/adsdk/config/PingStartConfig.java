/*
 * Stores SDK-level identifiers (slot id and publisher id) and a running list of shown ad packages
 * in shared preferences. After the first read, each id is cached in a static field. Their getters
 * also accept a value stored as an int: they catch ClassCastException and convert the int to a
 * string. The shown-package list is a single string that setShowedAppPkgs appends to and emptyData
 * resets.
 */
package com.dorlelor.adsdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.utils.PreferencesUtils;

/**
 * it to record all configuration information of the SDK
 */

public class PingStartConfig {
    /**
     * this Separator of pkg
     */
    public static final String NBT_ADS_SDK_PS_SHOWED_APP_PKGS_SEPARATOR = "#";

    /**
     * pkg of ad which have been shown
     */
    public static final String NBT_ADS_SDK_PREFS_LAST_SHOW_AD = "last_show_ad";

    /**
     * that it the SlotId of this app
     */
    private static final String KEY_SLOT_ID = "key_ps_slot_id";
    /**
     * that it the PublisherId of this developer
     */
    private static final String KEY_PUBLISHER_ID = "key_ps_publisher_id";

    private static String slotId = null;

    private static String publisherId = null;

    /**
     * Get the pkgs of apps which have been shown
     *
     * @param context context
     * @return pkgs
     */
    public static String getShowedAppPkgs(Context context) {
        // Returns "" when nothing has been stored. Otherwise it returns the "#"-terminated list
        // built by setShowedAppPkgs.
        return PreferencesUtils.getPreferenceString(context, NBT_ADS_SDK_PREFS_LAST_SHOW_AD, "");
    }

    /**
     * Set the pkgs of apps which have been shown
     *
     * @param context context
     * @param pkgs    pkgs
     */
    public static void setShowedAppPkgs(Context context, String pkgs) {
        // Each call appends the package followed by a "#". For example, "" plus "a" gives "a#",
        // and then "b" gives "a#b#". A duplicate package is appended again.
        String result = getShowedAppPkgs(context);
        result += pkgs;
        result += NBT_ADS_SDK_PS_SHOWED_APP_PKGS_SEPARATOR;
        PreferencesUtils.setPreferenceString(context, NBT_ADS_SDK_PREFS_LAST_SHOW_AD, result);

    }

    /**
     * clear the sharing preference
     *
     * @param context context
     */
    public static void emptyData(Context context) {
        // Resets the list to "", so the next append starts a new string.
        PreferencesUtils.setPreferenceString(context, NBT_ADS_SDK_PREFS_LAST_SHOW_AD, "");
    }

    public static String getSlotId(Context context) {
        // The cache is filled only while it is null. Once a read has happened, even one that
        // returned "", the preference is not read again.
        if (slotId == null) {
            try {
                slotId = PreferencesUtils.getPreferenceString(context, KEY_SLOT_ID, "");
            } catch (ClassCastException e) {
                // Reached when the key holds a non-string value. An int becomes its decimal text,
                // and a missing int gives "-1".
                int id = PreferencesUtils.getPreferenceInt(context, KEY_SLOT_ID, -1);
                slotId = String.valueOf(id);
            }
        }
        return slotId;
    }

    public static void setSlotId(Context context, String id) {
        // Writes when the cache is empty or holds a different id. getSlotId then returns the new
        // id from memory without reading preferences.
        if (TextUtils.isEmpty(slotId) || !slotId.equals(id)) {
            slotId = id;
            PreferencesUtils.setPreferenceString(context, KEY_SLOT_ID, id);
        }
    }

    public static String getPublisherId(Context context) {
        if (publisherId == null) {
            try {
                // The "0" default means an absent key yields "0" rather than an empty string. On a
                // fresh install, PingStartSDK therefore compares the new id against "0".
                publisherId = PreferencesUtils.getPreferenceString(context, KEY_PUBLISHER_ID, "0");
            } catch (ClassCastException e) {
                // The int fallback also defaults to 0, so both paths give "0" when nothing is
                // stored.
                int id = PreferencesUtils.getPreferenceInt(context, KEY_PUBLISHER_ID, 0);
                publisherId = String.valueOf(id);
            }
        }
        return publisherId;
    }

    public static void setPublisherId(Context context, String id) {
        // As with the slot id, an empty or different cached value leads to a write, and the cache
        // is then what later getPublisherId calls return.
        if (TextUtils.isEmpty(publisherId) || !publisherId.equals(id)) {
            publisherId = id;
            PreferencesUtils.setPreferenceString(context, KEY_PUBLISHER_ID, id);
        }
    }
}
