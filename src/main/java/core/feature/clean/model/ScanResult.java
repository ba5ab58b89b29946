/*
 * Groups scanned entries into four lists by kind; each list stays null until assigned.
 */
package core.feature.clean.model;

import java.util.List;

public class ScanResult {
    public List<ScanItem> cacheItems = null;
    public List<ScanItem> apkItems = null;
    public List<ScanItem> residualItems = null;
    public List<ScanItem> logItems = null;
}
