// Stand-in for the device's package parser, for every Robolectric run (robolectric.properties'
// shadows=): Robolectric's getPackageArchiveInfo knows only the archives a test tells it of, so
// every downloaded apk would be taken for a non-apk. This one reads the package name, version code
// and version name from the file's AndroidManifest.xml, in the text form the store stand-in writes
// (stubs.server.Media.apk), and answers null for a file that is no such zip.
package stubs.host;

import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class PackageParserShadow extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        try (ZipFile zip = new ZipFile(archiveFilePath)) {
            ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            if (entry == null) return null;
            String manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
            PackageInfo info = new PackageInfo();
            info.packageName = attribute(manifest, "package");
            info.setLongVersionCode(Long.parseLong(attribute(manifest, "versionCode")));
            info.versionName = attribute(manifest, "versionName");
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    private static String attribute(String manifest, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }
}
