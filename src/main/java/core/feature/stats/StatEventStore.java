/*
 * Buffers user-action events in memory, appends them as comma-separated lines to a rotating text
 * file under the app's files directory, and posts finished files to a stats endpoint. logEvent
 * queues an EventRecord through addEvent. flushEvents writes the queue via prepareFile, which
 * restores the file name from SharedPreferences, starts a new file when none is set and calls
 * uploadPending once the file passes 10240 bytes. uploadPending renames the active writing file to
 * its final name and sends each finished file through uploadFile. The static currentFile and
 * pendingEvents are shared by all these steps.
 */
package core.feature.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import core.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * 事件统计文件存储
 */
public class StatEventStore {

    /**
     * Absolute path of the file being appended to. saveFileName mirrors it into SharedPreferences
     * so a restart resumes the same file, and its name contains writing until rotateFile renames
     * it.
     */
    private static String currentFile;
    /**
     * Events logged but not yet written. They are only touched inside lock_write blocks, and
     * addEvent flushes before the list grows past ten records.
     */
    private static ArrayList<EventRecord> pendingEvents = new ArrayList<>();

    /**
     * One logged event. flushEvents writes its fields in the order timestamp, category, event,
     * detail.
     */
    public static class EventRecord {
        public String timestamp;
        public String event;
        public String detail;
        public String category;

        public EventRecord(String timestamp, String event, String detail, String category) {
            this.timestamp = timestamp;
            this.event = event;
            this.detail = detail;
            this.category = category;
        }
    }

    /**
     * Creates the directory on every call so later file writes have a parent. The mkdirs result is
     * ignored, because an existing directory is the normal case.
     */
    private static String getStatDataDir(Context context) {
        String dir = context.getFilesDir() + "/VSStatisticData";
        new File(dir).mkdirs();
        return dir;
    }

    /**
     * commit writes synchronously, so the new name is stored before the file is first used.
     */
    private static void saveFileName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("VS_S_FILE", 0);
        SharedPreferences.Editor et = sp.edit();
        et.putString("vsstatistic_filename", currentFile);
        et.commit();
    }

    /**
     * Returns an empty string when nothing has been saved yet; prepareFile treats that like null
     * and answers with rotateFile.
     */
    private static String loadFileName(Context context) {
        return context.getSharedPreferences("VS_S_FILE", 0).getString("vsstatistic_filename", "");
    }

    /**
     * The millisecond time gives each name a 13-digit stamp. Once writing is stripped out, the
     * name has the digits-plus-.txt shape that listUploadableFiles looks for.
     */
    private static String createWritingFileName(Context context) {
        return getStatDataDir(context) + "/writing" + System.currentTimeMillis() + ".txt";
    }

    /**
     * Closes off the active file and picks a fresh name. For example .../writing1234567890123.txt
     * becomes .../1234567890123.txt, ready for upload, and currentFile points at a new writing
     * path that is only created on the next write.
     */
    private static void rotateFile(Context context) {
        if (currentFile != null) {
            String renamedFile = currentFile.replace("writing", "");
            moveFile(currentFile, renamedFile);
        }
        currentFile = createWritingFileName(context);
        saveFileName(context);
    }

    /**
     * Always reloads currentFile from preferences first, so the stored name wins over the value
     * held in memory.
     */
    private static String prepareFile(Context context) {
        getStatDataDir(context);
        currentFile = loadFileName(context);
        if (currentFile == null || currentFile.trim().equals("")) {
            rotateFile(context);
        }

        File file = new File(currentFile);
        // Past 10240 bytes the file is handed off. uploadPending rotates currentFile to a new path
        // that does not exist yet, so the header check below writes a header into that new file.
        if (file != null && file.length() > 10240) {
            uploadPending(context);
        }

        File f = new File(currentFile);
        // Every file starts with one JSON line from buildDeviceJson before any event lines, so
        // device context is stored once per file rather than once per event.
        if (!f.exists() || f.length() == 0) {
            try {
                FileOutputStream fos = new FileOutputStream(currentFile, true);
                String header = buildDeviceJson(context).toString() + "\n";
                fos.write(header.getBytes());
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentFile;
    }

    private static void addEvent(Context context, EventRecord record) {
        // String literals are interned, so every synchronized ("lock_write") block here locks the
        // same object, and buffering is serialised with flushing.
        synchronized ("lock_write") {
            // The flush runs before the add. The eleventh record therefore writes the first ten to
            // disk and then becomes the only buffered entry.
            if (pendingEvents.size() >= 10) {
                flushEvents(context);
            }
            pendingEvents.add(record);
        }
    }

    /**
     * Does nothing for null or empty paths, identical paths, a missing source or an existing
     * target. The renameTo result is not checked.
     */
    private static void moveFile(String oldFile, String newFile) {
        if (oldFile == null || oldFile.equals("") || newFile == null || newFile.equals("") || oldFile.equals(newFile)) {
            return;
        }
        File old = new File(oldFile);
        File neo = new File(newFile);
        if (old.exists() && !neo.exists()) {
            old.renameTo(neo);
        }
    }

    /**
     * Each buffered event becomes one line such as 1234567890,A1,E1,B14, that is timestamp,
     * category, event, detail.
     */
    public static void flushEvents(Context context) {
        synchronized ("lock_write") {
            prepareFile(context);
            try {
                if (!new File(currentFile).exists()) {
                }
                FileOutputStream fos = new FileOutputStream(currentFile, true);
                for (int i = 0; i < pendingEvents.size(); i++) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(pendingEvents.get(i).timestamp).append(",");
                    sb.append(pendingEvents.get(i).category).append(",");
                    sb.append(pendingEvents.get(i).event).append(",");
                    sb.append(pendingEvents.get(i).detail).append("\n");
                    fos.write(sb.toString().getBytes());
                }
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when writing threw, so records from a failed write are dropped rather
            // than kept for another try.
            pendingEvents.clear();
        }
    }

    /**
     * Joins the strings with | and adds no trailing separator. ("A1","E1") gives A1|E1, a single
     * argument comes back as is, and a null or empty array gives an empty string.
     */
    public static String joinWithPipe(String... strArr) {
        String result = "";
        StringBuffer sb = new StringBuffer();
        if (strArr != null && strArr.length > 0) {
            for (int i = 0; i < strArr.length - 1; i++) {
                sb.append(strArr[i]).append("|");
            }
            sb.append(strArr[strArr.length - 1]);
            result = sb.toString();
        }
        return result;
    }

    /**
     * Maps a fixed set of codes to display labels. Null becomes an empty string, and any code not
     * listed, including a label itself, comes back unchanged.
     */
    public static String codeToLabel(String code) {
        String result;
        if (code == null) {
            result = "";
        } else if (code.equals("E1")) {
            result = "点击";
        } else if (code.equals("E2")) {
            result = "下载";
        } else if (code.equals("E3")) {
            result = "分享";
        } else if (code.equals("E4")) {
            result = "删除";
        } else if (code.equals("E5")) {
            result = "收藏";
        } else if (code.equals("E6")) {
            result = "取消收藏";
        } else if (code.equals("E7")) {
            result = "播放";
        } else if (code.equals("E8")) {
            result = "暂停";
        } else if (code.equals("E9")) {
            result = "搜索";
        } else if (code.equals("A1")) {
            result = "首页";
        } else if (code.equals("A2")) {
            result = "游戏";
        } else if (code.equals("A3")) {
            result = "应用";
        } else if (code.equals("A4")) {
            result = "壁纸";
        } else if (code.equals("A5")) {
            result = "铃声";
        } else if (code.equals("A6")) {
            result = "管理";
        } else if (code.equals("A7")) {
            result = "搜索";
        } else if (code.equals("B1")) {
            result = "分类";
        } else if (code.equals("B2")) {
            result = "特辑";
        } else if (code.equals("B3")) {
            result = "专题";
        } else if (code.equals("B4")) {
            result = "排行";
        } else if (code.equals("B5")) {
            result = "会员中心";
        } else if (code.equals("B6")) {
            result = "更新";
        } else if (code.equals("B7")) {
            result = "下载管理";
        } else if (code.equals("B8")) {
            result = "清理";
        } else if (code.equals("B9")) {
            result = "安装包管理";
        } else if (code.equals("B10")) {
            result = "卸载";
        } else if (code.equals("B11")) {
            result = "意见反馈";
        } else if (code.equals("B12")) {
            result = "设置";
        } else if (code.equals("B13")) {
            result = "关于";
        } else if (code.equals("B14")) {
            result = "首页标题栏";
        } else if (code.equals("B15")) {
            result = "热门搜索";
        } else if (code.equals("B16")) {
            result = "收藏详情";
        } else if (code.equals("B17")) {
            result = "搜索弹窗";
        } else if (code.equals("C1")) {
            result = "头像";
        } else if (code.equals("C2")) {
            result = "名称";
        } else if (code.equals("C3")) {
            result = "专题收藏";
        } else if (code.equals("C4")) {
            result = "应用游戏收藏";
        } else if (code.equals("C5")) {
            result = "壁纸收藏";
        } else if (code.equals("C6")) {
            result = "可升级软件";
        } else if (code.equals("C7")) {
            result = "推荐软件";
        } else if (code.equals("C8")) {
            result = "未安装";
        } else if (code.equals("C9")) {
            result = "已安装";
        } else if (code.equals("C10")) {
            result = "下载中";
        } else if (code.equals("C11")) {
            result = "历史记录";
        } else if (code.equals("C9")) {
            result = "已安装";
        } else if (code.equals("C13")) {
            result = "系统预装";
        } else if (code.equals("C14")) {
            result = "下载最多";
        } else if (code.equals("C15")) {
            result = "最近更新";
        } else if (code.equals("C16")) {
            result = "上升最快";
        } else if (code.equals("D1")) {
            result = "删除全部";
        } else if (code.equals("D2")) {
            result = "更多";
        } else if (code.equals("D3")) {
            result = "上一页";
        } else if (code.equals("D4")) {
            result = "下一页";
        } else if (code.equals("D5")) {
            result = "相似应用";
        } else if (code.equals("D6")) {
            result = "同作者应用";
        } else {
            result = code;
        }
        return result;
    }

    /**
     * Translates a |-separated list code by code; A1|E2 becomes the A1 label, a pipe, then the E2
     * label. String.split drops trailing empty parts, so A1| yields only the A1 label with no
     * pipe.
     */
    public static String codesToLabels(String codes) {
        String result;
        if (codes == null) {
            result = "";
        } else if (!codes.contains("|")) {
            result = codeToLabel(codes);
        } else {
            String[] parts = codes.split("\\|");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < parts.length - 1; i++) {
                sb.append(codeToLabel(parts[i])).append("|");
            }
            sb.append(codeToLabel(parts[parts.length - 1]));
            result = sb.toString();
        }
        return result;
    }

    public static void logEvent(Context context, String event, String detail, String category) {
        // Whole seconds since the epoch, kept as text because it is written straight into the
        // line.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        EventRecord record = new EventRecord(timestamp, event, detail, category);

        String logStr = "onEvent,  " + codesToLabels(category) + ",  " + codeToLabel(event) + ",  " + codeToLabel(detail) + "\n";
        String label = codesToLabels(category) + "\n\n" + codeToLabel(event) + "\n\n" + codeToLabel(detail);

        // Only the record is kept. It reaches disk at the next flush, so events stay in memory
        // until ten pile up or flushEvents is called.
        addEvent(context, record);
    }

    /**
     * Uses its own lock, so a call from prepareFile holds lock_write and then lock_upload, in that
     * order. Rotating before listing makes the file just finished part of this batch, while new
     * events go to a fresh writing file.
     */
    public static void uploadPending(Context context) {
        synchronized ("lock_upload") {
            uploadFromExternal(context);

            String dir = getStatDataDir(context);
            rotateFile(context);
            ArrayList<String> files = listUploadableFiles(dir);
            for (int i = 0; i < files.size(); i++) {
                uploadFile(context, files.get(i));
            }
        }
    }

    /**
     * Sweeps a VSStatisticData directory on external storage, if one exists, by the same rules.
     * rotateFile also makes sure currentFile is set, which uploadFile requires before it sends
     * anything.
     */
    private static void uploadFromExternal(Context context) {
        String oldDir = Environment.getExternalStorageDirectory().getPath() + "/VSStatisticData";
        if (new File(oldDir).isDirectory()) {
            rotateFile(context);
            ArrayList<String> files = listUploadableFiles(oldDir);
            for (int i = 0; i < files.size(); i++) {
                uploadFile(context, files.get(i));
            }
        }
    }

    /**
     * Returns only plain files whose name is 13 characters plus .txt, such as 1234567890123.txt.
     */
    private static ArrayList<String> listUploadableFiles(String dataDir) {
        ArrayList<String> result = new ArrayList<>();
        File[] files = new File(dataDir).listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    String path = files[i].getAbsolutePath();
                    String name = files[i].getName();
                    if (files[i].isFile() && name.contains("writing") && !name.equals(currentFile)) {
                        // The File object keeps its old path. A file renamed here therefore fails
                        // the isFile check below and is not returned in this pass.
                        moveFile(path, path.replace("writing", ""));
                    }
                    // 文件名为 13 位毫秒时间戳加 .txt
                    if (files[i].isFile() && !name.contains("writing") && name.length() == 17 && name.substring(13).equals(".txt")) {
                        result.add(path);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns without sending when no current file is known, when asked for the current file, or
     * for paths ending in uploaded. Every other call first reports V_A_F_N.
     */
    private static void uploadFile(Context context, final String filePath) {
        if (filePath == null || currentFile == null) {
            return;
        } else if (filePath.equals(currentFile)) {
            return;
        } else if (filePath.substring(filePath.length() - "uploaded".length()).equals("uploaded")) {
            return;
        }

        EventReporter.sendEventWithMsg(context, "V_A_F_N", null);
        File file = new File(filePath);
        // Files over 102400 bytes are deleted without being sent, so their events are lost.
        if (file.length() > 100 * 1024) {
            file.delete();
        } else {
            com.lordador.c.c_2 params = new com.lordador.c.c_2();
            params.a("file", file);
            new com.lordador.b_2().a(com.lordador.c.b.b_2.a_2.POST, "http://stats.example/data/user_action_file", params, new com.lordador.c.a.d_2<String>() {
                @Override
                public void b() {
                }

                @Override
                public void a(long total, long current, boolean isUploading) {
                }

                @Override
                public void a(com.lordador.c.d_2<String> response) {
                    // Success is judged by StatSender.parseSuccess on the response's field i. Only
                    // then is the file deleted, so a file that is not accepted stays in the
                    // directory and is sent again by a later uploadPending.
                    boolean success = StatSender.parseSuccess("VSStatistic", response.i);
                    if (success) {
                        deleteFile(filePath);
                        EventReporter.sendEventWithMsg(context, "V_A_F_S", null);
                    } else {
                        EventReporter.sendEventWithMsg(context, "V_A_F_F", response.i);
                    }
                }

                @Override
                public void a(com.lordador.b.c_2 error, String msg, HttpRequestBase conn) {
                    EventReporter.sendEventWithMsg(context, "V_A_F_F", msg);
                    try {
                        // Appends the time, error.a() and msg to a file named after the upload
                        // path plus log.txt. A name such as 1234567890123.txtlog.txt is 24
                        // characters, so listUploadableFiles never picks it up.
                        FileOutputStream fos = new FileOutputStream(filePath + "log.txt", true);
                        StringBuffer sb = new StringBuffer();
                        sb.append("System.currentTimeMillis() = ").append(System.currentTimeMillis()).append("\n")
                                .append("\n").append("error.getExceptionCode() = ").append(error.a()).append("\n")
                                .append("\n").append("msg = ").append(msg);
                        fos.write(sb.toString().getBytes());
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Ignores null, empty or missing paths; the delete result is not checked.
     */
    private static void deleteFile(String filePath) {
        if (filePath != null && !filePath.equals("")) {
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Builds the header written as the first line of each event file. Failures inside put are only
     * printed, so a partial header can be written.
     */
    private static JSONObject buildDeviceJson(Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("device", StatSender.getDeviceInfo(context));
            obj.put("channel", StatConfig.platform);
            obj.put("project", "sampleStore");
            obj.put("version", NetworkUtils.getAppVersion(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
