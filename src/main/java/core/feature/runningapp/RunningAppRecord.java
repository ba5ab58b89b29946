/*
 * Record of one package's status on one date, with equality decided by recordKey alone.
 */
package core.feature.runningapp;

import com.lordador.db.annotation.Id;

/**
 * 运行中app的记录
 */
public class RunningAppRecord {
    @Id
    public String recordKey;
    public int date;
    public String packageName;
    public int status;

    public RunningAppRecord() {}

    public RunningAppRecord(int date, String packageName, int status) {
        // The key is the date's decimal digits followed by the package name; date 7 and package
        // "app" give "7app".
        this.recordKey =  date + packageName;
        this.date = date;
        this.packageName = packageName;
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RunningAppRecord)) {
            return false;
        }
        RunningAppRecord appInfo = (RunningAppRecord) o;
        return appInfo.recordKey.equals(this.recordKey);
    }

}
