/*
 * Holds one running process: the three-argument constructor fills name, uid and pid, and callers
 * set appName, memory and isSystem on the public fields. toString prints all six under the label
 * "AppProcessInfo".
 */
package core.feature.clean.model;

public class ProcessInfo {

    public String appName;
    public String processName;
    public int uid;
    public int pid;
    public long memory;
    public boolean isSystem;

    public ProcessInfo() {}

    public ProcessInfo(String processName, int uid, int pid) {
        this.processName = processName;
        this.uid = uid;
        this.pid = pid;
    }

    @Override
    public String toString() {
        return "AppProcessInfo [appName=" + appName
                + ", processName=" + processName
                + ", uid=" + uid
                + ", pid=" + pid
                + ", memory=" + memory
                + ", isSystem=" + isSystem
                + "]";
    }
}
