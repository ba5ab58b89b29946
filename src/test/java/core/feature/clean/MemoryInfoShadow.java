package core.feature.clean;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * What the system would answer for each running process's memory: Robolectric has no activity
 * manager service, so getProcessMemoryInfo would hand back null. Each pid gets 2048 KB of private
 * dirty memory.
 */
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
