package core.service.core.brain;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import core.feature.runningapp.RunningAppDb;
import core.feature.runningapp.RunningAppRecord;
import core.service.core.brain2.BaseComponent;
import core.service.core.brain2.Brain;
import core.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Records the running apps into RunningAppDb, one record per app and day. A scan is asked for when
 * the core service starts and on the runningappscanner broadcast; asked for while offline, it
 * waits in needScan until NetworkReceiver sees a connection and sends that broadcast again.
 */
public class RunningAppsScanFlag extends BaseComponent {
    public static boolean needScan = false;

    private static final String ACTION_SCAN = "core.android.business.service.core.ops.impl.runningappscanner";
    private static final int KEEP_DAYS = 7;

    public RunningAppsScanFlag(Brain brain) {
        super(brain);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
        scanOrDefer();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (ACTION_SCAN.equals(intent.getAction())) {
            scanOrDefer();
        }
    }

    @Override
    public void onDestroy() {

    }

    private void scanOrDefer() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            needScan = false;
            recordRunningApps();
        } else {
            needScan = true;
        }
    }

    private void recordRunningApps() {
        Calendar calendar = Calendar.getInstance();
        int today = toDate(calendar);
        RunningAppDb db = RunningAppDb.getInstance(context);
        List<RunningAppRecord> known = db.getByDate(today);
        List<RunningAppRecord> records = new ArrayList<RunningAppRecord>();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList == null) continue;
                for (String packageName : process.pkgList) {
                    RunningAppRecord record = new RunningAppRecord(today, packageName, process.importance);
                    if ((known == null || !known.contains(record)) && !records.contains(record)) {
                        records.add(record);
                    }
                }
            }
        }
        db.saveRecords(records);

        calendar.add(Calendar.DAY_OF_MONTH, -KEEP_DAYS);
        db.deleteBeforeDate(toDate(calendar));
    }

    private static int toDate(Calendar calendar) {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime()));
    }
}
