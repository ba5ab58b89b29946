/*
 * Configures the shared Universal Image Loader once and keeps the display options it built so
 * other code can reuse them. init builds the default options: RGB_565 bitmaps, memory and disk
 * caching, and one default icon for loading, empty and failed images. It also builds a gift
 * variant that differs only in its loading image. It then initialises the loader with five threads
 * and a disk cache in an images subfolder. The getters return null until init has run while the
 * loader was still uninitialised.
 */
package com.taldelor.vshow.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taldelor.vshow.ResourceIds;

import java.io.File;
import java.io.IOException;

public class ImageLoaderManager {
  private static ImageLoaderManager instance = new ImageLoaderManager();

  public static ImageLoaderManager getInstance() {
    return ImageLoaderManager.instance;
  }

  private ImageLoaderConfiguration loaderConfig;
  private DisplayImageOptions displayOptions;
  private DisplayImageOptions giftDisplayOptions;

  private ImageLoaderManager() {
  }

  public void init(Context context) {
    // If the loader was already initialised, nothing is built and both option fields stay null.
    if (!ImageLoader.getInstance().isInited()) {
      displayOptions = new DisplayImageOptions.Builder()
              .bitmapConfig(Bitmap.Config.RGB_565)
              .cacheInMemory(true).cacheOnDisk(true)
              .showImageOnLoading(ResourceIds.DrawableRes.ll_default_icon)
              .showImageForEmptyUri(ResourceIds.DrawableRes.ll_default_icon).showImageOnFail(ResourceIds.DrawableRes.ll_default_icon).build();
      // cloneFrom copies every setting, and only the loading image is then overridden.
      giftDisplayOptions = new DisplayImageOptions.Builder().cloneFrom(displayOptions).showImageOnLoading(ResourceIds.DrawableRes.ll_ic_default_gift).build();

      loaderConfig = new ImageLoaderConfiguration.Builder(context).threadPoolSize(5)
              .diskCache(createDiskCache(context, new Md5FileNameGenerator(), 0L, 1 * 1024)).defaultDisplayImageOptions(displayOptions).build();
      ImageLoader.getInstance().init(loaderConfig);
    }
  }

  public static File getImageCacheDir(Context context) {
    final File cacheDir = context.getCacheDir();
    final File dir = new File(cacheDir, "images");
    // If the images folder is missing and cannot be created, images go straight into the cache
    // dir.
    return dir.exists() || dir.mkdir() ? dir : cacheDir;
  }

  private static DiskCache createDiskCache(Context context, FileNameGenerator diskCacheFileNameGenerator,
                                                 long diskCacheSize, int diskCacheFileCount) {
    final File reserveCacheDir = getImageCacheDir(context);
    // When both limits are zero, or the LRU cache throws IOException, an unlimited cache in the
    // same folder is used instead.
    if (diskCacheSize > 0 || diskCacheFileCount > 0) {
      try {
        return new LruDiskCache(reserveCacheDir, null, diskCacheFileNameGenerator, diskCacheSize,
                diskCacheFileCount);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return new UnlimitedDiskCache(reserveCacheDir, null, diskCacheFileNameGenerator);
  }

  public DisplayImageOptions getDisplayOptions() {
    return displayOptions;
  }

  public DisplayImageOptions getGiftDisplayOptions() {
    return giftDisplayOptions;
  }
}
