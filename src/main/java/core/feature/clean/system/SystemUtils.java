/*
 * Static helpers that format byte counts for display and report memory and external storage usage
 * as whole percentages, plus one that asks the system to kill other apps' background processes.
 * Total memory comes from the first line of /proc/meminfo and available memory from
 * ActivityManager, and getMemoryUsedPercent combines the two.
 */
package core.feature.clean.system;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SystemUtils {

    /**
     * 将字节数格式化为可读的大小字符串（B、KB、MB、GB）
     * @param value 字节数
     * @return 格式化后的大小字符串
     */
    public static String formatSize(long value) {
        String size = "0 B";
        if (value < 1024) {
            size = value + " B";
        }
        else {
            // value / 1024 is integer division done before the float conversion, so the kilobyte
            // count is whole: 1536 bytes gives 1 and formats as 1KB.
            float kiloBytes = value / 1024;
            if (kiloBytes < 1024) {
                size = (int) kiloBytes + "KB";
            }
            else {
                // For 5,000,000 bytes: 5000000 / 1024 = 4882 KB, then 4882 / 1024 is about 4.77,
                // shown as 4.8 MB.
                float megaBytes = kiloBytes / 1024;
                if (megaBytes < 1024) {
                    size = SystemUtils.formatDecimal(megaBytes) + " MB";
                }
                else {

                    float decimal = megaBytes;
                    decimal = decimal / (1024);
                    size  = SystemUtils.formatDecimal(decimal) + " GB";
                }
            }

        }
        return size;
    }

    public static String formatDecimal(float floatValue) {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale; the
        // value is rounded to one fractional digit.
        String value = String.format(Locale.ENGLISH, "%.1f", floatValue);
        return value;
    }

    public static int getMemoryUsedPercent(Context context) {

        long totalMemSize = getTotalMemory();
        long avaiMemSize = getAvailableMemory(context);

        // Used bytes times 100 over the total, truncated: 4 GB total with 1 GB available gives 75.
        int progress = (int) ((totalMemSize - avaiMemSize) * 100 / totalMemSize);
        return progress;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static long getTotalMemory() {

        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] parts;
        long initial_memory = 0;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(memInfoPath));
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            // The first line has the form MemTotal followed by a number and kB, so splitting on
            // runs of whitespace puts the number at index 1.
            parts = firstLine.split("\\s+");
            if(parts == null || parts.length < 2) {
                // Returning here still runs the finally block, so the reader is closed.
                return initial_memory;
            }
            String str = parts[1];
            try {
                initial_memory = Long.parseLong(str) * 1024;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays 0 when the file cannot be opened or read or the number does not parse.
        return initial_memory;
    }

    @SuppressLint("NewApi")
	public static void killBackgroundApps(Context context) {
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        
        List<ActivityManager.RunningAppProcessInfo> procInfosList = activityManager.getRunningAppProcesses();  
        if(procInfosList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcInfo : procInfosList) {
                // Skips the process whose name equals this app's package name.
                if(appProcInfo.processName.equals(context.getApplicationInfo().packageName)) continue;
                // Only processes with an importance value greater than 300 are targeted, and every
                // package loaded in such a process is passed to killBackgroundProcesses.
                if(appProcInfo.importance > 300 && appProcInfo.pkgList!=null) {
                    for (String pkgName : appProcInfo.pkgList) {
                        activityManager.killBackgroundProcesses(pkgName);
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi") 
    public static int getSdcardUsedPercent() {
        StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockCount = 0;  // 总的分区块个数
        long availableBlocks = 0;  // 可用的分区块个数
        // The long block getters exist from API 18; older versions use the int ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockCount = statfs.getBlockCountLong();
            availableBlocks = statfs.getAvailableBlocksLong();
        } else {
            blockCount = statfs.getBlockCount();
            availableBlocks = statfs.getAvailableBlocks();
        }
        
        // Used blocks over total blocks: 1000 blocks with 250 available give 0.75, returned as 75.
        double progress = (blockCount - availableBlocks) * 1.0f / blockCount;
        
        return (int) (progress * 100);
    }
}
