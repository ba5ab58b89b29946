/*
 * Sets the Logger tag and output format, then turns all logging fully on or off from the
 * "enable_log" preference. PreferenceStore.init must run first, because getBoolean reads the
 * preferences that init loads.
 */
package com.taldelor.vshow.manager;

import android.content.Context;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Settings;

public class LogManager {
  private static LogManager instance = new LogManager();

  public static LogManager getInstance() {
    return LogManager.instance;
  }

  private Settings logger;

  private LogManager() {
  }

  public void init(Context context) {
    // methodCount(0) and hideThreadInfo drop the method and thread header from each log entry.
    logger = Logger.init("LiveSDK").methodCount(0).hideThreadInfo();
    if (PreferenceStore.getInstance().getBoolean("enable_log", false)) {
      logger.logLevel(LogLevel.FULL);
    } else {
      logger.logLevel(LogLevel.NONE);
    }
  }
}
