// Stand-in for what a device's system has running before the app starts, for every Robolectric
// run (robolectric.properties' shadows=): when the Application is created, the external storage is
// mounted, as on a device (a folder "sdcard" in Robolectric's own folder for the run, named as a
// device names its card, not Robolectric's "external-cache", and kept for a next start; a test of
// the unmounted case unmounts it itself), and the media store stand-in (MediaStoreProvider) takes
// the "media" authority. The other host parts come the same way: the shadows in
// robolectric.properties, and the manifest's services bound for real
// (-Drobolectric.bindRealServices=true in the pom's surefire argLine).
package stubs.host;

import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Application.class)
public class ApplicationShadow extends ShadowApplication {

    @Implementation
    protected void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }
}
