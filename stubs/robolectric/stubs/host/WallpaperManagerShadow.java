// Stand-in for the device's wallpaper service, for every Robolectric run (robolectric.properties'
// shadows=): Robolectric's own WallpaperManager shadow cannot load on SDK 35 here (it names a
// class of a later SDK, android.app.wallpaper.WallpaperDescription). This one keeps the wallpaper
// the app sets, for the tests to read.
package stubs.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    public static Bitmap bitmap;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        bitmap = fullImage;
        return 1;
    }
}
