package com.taldelor.vshow.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.taldelor.vshow.ResourceIds;

import java.io.File;
import java.io.IOException;

public class ImageLoaderManager {
  private static ImageLoaderManager instance = new ImageLoaderManager();

  public static ImageLoaderManager getInstance() {
    return ImageLoaderManager.instance;
  }

  private com.c.a.b.e_2 loaderConfig;
  private com.c.a.b.c_2 displayOptions;
  private com.c.a.b.c_2 giftDisplayOptions;

  private ImageLoaderManager() {
  }

  public void init(Context context) {
    if (!com.c.a.b.d_2.a().b()) {
      displayOptions = new com.c.a.b.c_2.a_2()
              .a(Bitmap.Config.RGB_565)
              .a(true).b(true)
              .a(ResourceIds.DrawableRes.ll_default_icon)
              .b(ResourceIds.DrawableRes.ll_default_icon).c(ResourceIds.DrawableRes.ll_default_icon).a();
      giftDisplayOptions = new com.c.a.b.c_2.a_2().a(displayOptions).a(ResourceIds.DrawableRes.ll_ic_default_gift).a();

      loaderConfig = new com.c.a.b.e_2.a_2(context).a(5)
              .a(createDiskCache(context, new com.c.a.a.a.b.c_2(), 0L, 1 * 1024)).a(displayOptions).a();
      com.c.a.b.d_2.a().a(loaderConfig);
    }
  }

  public static File getImageCacheDir(Context context) {
    final File cacheDir = context.getCacheDir();
    final File dir = new File(cacheDir, "images");
    return dir.exists() || dir.mkdir() ? dir : cacheDir;
  }

  private static com.c.a.a.a.a_2 createDiskCache(Context context, com.c.a.a.a.b.a_2 diskCacheFileNameGenerator,
                                                 long diskCacheSize, int diskCacheFileCount) {
    final File reserveCacheDir = getImageCacheDir(context);
    if (diskCacheSize > 0 || diskCacheFileCount > 0) {
      try {
        return new com.c.a.a.a.a.a.b_2(reserveCacheDir, null, diskCacheFileNameGenerator, diskCacheSize,
                diskCacheFileCount);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return new com.c.a.a.a.a.b_2(reserveCacheDir, null, diskCacheFileNameGenerator);
  }

  public com.c.a.b.c_2 getDisplayOptions() {
    return displayOptions;
  }

  public com.c.a.b.c_2 getGiftDisplayOptions() {
    return giftDisplayOptions;
  }
}
