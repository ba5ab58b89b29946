package core.feature.install;

import java.io.File;
import java.io.OutputStream;

/**
 * Runs shell commands, as root through the device's su binary when asked.
 */
public class RootShell {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/su/bin/su"
    };

    private static String findSu() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    public static boolean isRootAvailable() {
        return findSu() != null;
    }

    public static boolean isRooted() {
        return isRootAvailable();
    }

    /**
     * Returns the command's exit code, or -1 when the shell could not be run.
     */
    public static int execute(String command, boolean asRoot) {
        String shell = asRoot ? findSu() : "sh";
        if (shell == null) {
            return -1;
        }
        Process process = null;
        try {
            process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            OutputStream in = process.getOutputStream();
            in.write((command + "\nexit\n").getBytes("UTF-8"));
            in.flush();
            in.close();
            byte[] buffer = new byte[1024];
            while (process.getInputStream().read(buffer) != -1) {
                // drains the output so the shell can finish
            }
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
