/*
 * Loads application icons as bitmaps on a background thread, caches them by package name and posts
 * them to ImageViews through a handler the caller supplies. getInstance creates one shared
 * instance, and init must run before display, which uses the cache and loader handler that init
 * creates. display serves cache hits at once and otherwise queues a request for LoaderHandler,
 * whose thread runs loadIcon. loadIcon fills the cache and posts the bitmap back only if the view
 * still carries the same package tag. release stops the thread and empties the cache, and init
 * calls it first so a second init replaces both.
 */
package core.apk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import core.global.Logger;
import core.util.IconUtils;

import java.lang.ref.WeakReference;

public final class IconLoader {
    private static final Object instanceLock = new Object();
    private static IconLoader instance = null;

    private Context appContext = null;
    private PackageManager packageManager = null;
    private LruCache<String, Bitmap> iconCache = null;
    private HandlerThread loaderThread = null;
    private LoaderHandler loaderHandler = null;
    private Handler resultHandler = null;

    private IconLoader(Context context) {
        if (context == null) {
            throw new IllegalStateException("context must not be null!");
        }
        this.appContext = context.getApplicationContext();
        this.packageManager = context.getPackageManager();
    }

    /**
     * The lock makes concurrent first calls build a single instance; the context of any later call
     * is ignored.
     */
    public static IconLoader getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new IconLoader(context);
            }
        }
        return instance;
    }

    public void init(Handler resultHandler) {
        release();
        // The budget is the smaller of 3 MiB and an eighth of the heap limit: a 16 MiB heap gives
        // 2 MiB, while a 64 MiB heap gives 8 MiB, so 3 MiB applies.
        int limitSize = 3 * 1024 * 1024;
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        limitSize = Math.min(limitSize, maxMemory);
        this.iconCache = new LruCache<String, Bitmap>(limitSize) {
            @Override
            @SuppressLint("NewApi")
            protected int sizeOf(String key, Bitmap value) {
                return entrySize(key, value);
            }
            @SuppressLint("NewApi")
            protected int entrySize(String key, Bitmap value) {
                if (value == null) {
                    return 0;
                }
                int v;
                if (Build.VERSION.SDK_INT >= 19) {
                    v = value.getAllocationByteCount();
                } else {
                    v = value.getRowBytes() * value.getHeight();
                }
                return v;
            }
        };
        this.loaderThread = new HandlerThread("PackageImageLoader",
                Process.THREAD_PRIORITY_BACKGROUND);
        this.loaderThread.start();
        this.loaderHandler = new LoaderHandler(this.loaderThread.getLooper());
        this.resultHandler = resultHandler;
    }

    /**
     * Drops pending load messages, quits the loader thread and empties the cache under its lock;
     * nulling iconCache makes a loadIcon still holding the old cache give up.
     */
    public void release() {
        if (this.loaderHandler != null) {
            this.loaderHandler.removeCallbacksAndMessages(null);
            this.loaderHandler = null;
        }
        if (this.loaderThread != null) {
            this.loaderThread.quit();
            this.loaderThread = null;
        }
        if (this.iconCache == null) {
            return;
        }
        synchronized (this.iconCache) {
            this.iconCache.evictAll();
            this.iconCache = null;
            // resultHandler is cleared only when a cache existed.
            this.resultHandler = null;
        }
    }

    /**
     * Runs loadIcon on the calling thread, not the loader thread, and with no view, so it only
     * fills the cache; a null appInfo does nothing.
     */
    public void preload(ApplicationInfo appInfo){
        final LoadRequest request = LoadRequest.create(null, appInfo);
        loadIcon(request);
    }
    public void display(ImageView imageView, ApplicationInfo appInfo) {
        String uuid = null;
        if (appInfo != null) {
            uuid = appInfo.packageName;
            if (imageView != null) {
                // The tag records which package this view currently wants; loadIcon checks it
                // before posting, so a reused view does not get a stale icon.
                imageView.setTag(uuid);
            }
            Bitmap bitmap = this.iconCache.get(uuid);
            if (bitmap != null) {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                return;
            }
        }
        if (imageView != null) {
            // The view is blanked while loading; with a null appInfo the request below is null and
            // loadIcon discards it, so the view stays blank.
            imageView.setImageBitmap(null);
        }
        Message msg = this.loaderHandler.obtainMessage();
        msg.what = 1;
        msg.obj = LoadRequest.create(imageView, appInfo);
        this.loaderHandler.sendMessage(msg);
    }


    private class LoaderHandler extends Handler {

        public LoaderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 is handled; others are dropped.
            switch (msg.what) {
                case 1:
                    loadIcon((LoadRequest) msg.obj);
                    break;
            }
        }
    }

    private void loadIcon(final LoadRequest request) {
        // This snapshot, rechecked under its own lock, detects init or release replacing the cache
        // between queueing and running.
        final LruCache<String, Bitmap> cache = this.iconCache;
        if (request == null
            || request.appInfo == null
            || cache == null) {
            return;
        }
        synchronized (cache) {
            if (cache != this.iconCache) {
                return;
            }
            final String packageName = request.appInfo.packageName;
            if (packageName == null) {
                return;
            }
            Bitmap bitmap = this.iconCache.get(packageName);
            // A recycled cached bitmap is reloaded as if it were missing.
            if ((bitmap == null)
                || (bitmap.isRecycled())) {
                Drawable drawable = null;
                try {
                    drawable = request.appInfo.loadIcon(this.packageManager);
                } catch (OutOfMemoryError oom) {
                    drawable = null;
                }
                if (drawable != null) {
                    try {
                        bitmap = IconUtils.drawableToBitmap(drawable, this.appContext);
                    } catch (Exception e) {
                        bitmap = null;
                    }
                    drawable.setCallback(null);
                    if (bitmap != null) {
                        Logger.log("PackageImageLoader", getClass().getSimpleName() + "->loadIcon() " + "put image: " + packageName);
                        this.iconCache.put(packageName, bitmap);
                    }
                }
            }
            final Bitmap icon = bitmap;
            ImageView imageView = request.viewRef != null ? request.viewRef.get() : null;
            if (imageView != null && icon != null && !icon.isRecycled()) {
                final ImageView theView = imageView;
                String uuid = (String) imageView.getTag();
                // Posts only if the view's tag still names this package; if display was called
                // since for another package, this result is dropped.
                if (request.appInfo.packageName.equals(uuid)) {
                    if (this.resultHandler != null) {
                        this.resultHandler.post(new Runnable() {
                            public void run() {
                                theView.setImageBitmap(icon);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The weak view reference lets a view that goes away while its request waits be collected; the
     * request then only fills the cache.
     */
    private static class LoadRequest {
        public WeakReference<ImageView> viewRef = null;
        public ApplicationInfo appInfo = null;

        public static LoadRequest create(ImageView imageView,
                                         ApplicationInfo appInfo) {
            // Returning null for missing app info makes loadIcon ignore the request.
            if (appInfo == null) {
                return null;
            }
            LoadRequest loadRequest = new LoadRequest();
            loadRequest.appInfo = appInfo;
            if (imageView != null) {
                String uuid = appInfo.packageName;
                imageView.setTag(uuid);
                loadRequest.viewRef = new WeakReference<ImageView>(imageView);
            }
            return loadRequest;
        }
    }
}
