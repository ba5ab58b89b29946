// Stand-in for the system's per-process memory answer, for every Robolectric run
// (robolectric.properties' shadows=): Robolectric has no activity manager service, so
// getProcessMemoryInfo would hand back null to the cleaner's scan and the memory boost. Each pid
// gets 2048 KB of private dirty memory.
package stubs.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class MemoryInfoShadow extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPrivateDirty = 2048;
        }
        return infos;
    }
}
