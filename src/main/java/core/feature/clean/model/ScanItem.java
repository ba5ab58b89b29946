/*
 * Records one scanned entry as public fields: owning package, file path and cache size, defaulting
 * to null, null and 0.
 */
package core.feature.clean.model;

public class ScanItem {
    public String packageName = null;
    public String path = null;
    public long cacheSize = 0;

    @Override
    public String toString() {
        return "ScanItem [packageName=" + packageName + ", path=" + path
                + ", cacheSize=" + cacheSize + "]";
    }

}
