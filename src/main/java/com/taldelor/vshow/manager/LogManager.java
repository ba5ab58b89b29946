package com.taldelor.vshow.manager;

import android.content.Context;

import com.d.a.d_2;
import com.d.a.e_2;
import com.d.a.h;

public class LogManager {
  private static LogManager instance = new LogManager();

  public static LogManager getInstance() {
    return LogManager.instance;
  }

  private h logger;

  private LogManager() {
  }

  public void init(Context context) {
    logger = e_2.a("LiveSDK").a(0).a();
    if (PreferenceStore.getInstance().getBoolean("enable_log", false)) {
      logger.a(d_2.FULL);
    } else {
      logger.a(d_2.NONE);
    }
  }
}
