/*
 * Wraps the app's default SharedPreferences in a singleton. init must run before any getter,
 * because prefs stays null until then. getString returns null for a missing key, and getBoolean
 * returns the given default.
 */
package com.taldelor.vshow.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

public class PreferenceStore {
  private static PreferenceStore instance = new PreferenceStore();

  public static PreferenceStore getInstance() {
    return PreferenceStore.instance;
  }

  private SharedPreferences prefs;

  private PreferenceStore() {
  }

  public void init(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);

    if (!prefs.contains("enable_log")) {
    }
  }

  public String getString(String key) {
    return prefs.getString(key, null);
  }

  public boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }
}
