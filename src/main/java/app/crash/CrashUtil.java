/*
 * Holds the crash report URL and a counter type, finds this process's name, and turns job codes
 * into count stats. runAsync moves the work to ThreadDispatcher's thread, where action 353 records
 * the job under the process name.
 */
package app.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import app.task.ActionTask;
import app.task.CommonUtils;
import app.task.ThreadDispatcher;

import java.util.List;

/**
 * Where crash reports go, the process name, and the jobs of actions 401 to 416.
 */
public class CrashUtil {
    /**
     * The crash report URL. Its scheme and host come from the system property jwz.server, as for
     * the rest of the app.
     */
    public static String reportUrl = System.getProperty("jwz.server", "https://service.example") + "/crash/report.php";

    /** Counters that actions 451 and 452 read and save; time is when they started counting. */
    public static class DailyCounter {
        public long time;
        public long total;
        public int count;
        public int limit;
    }

    /** The name of this process. */
    public static String getProcessName() {
        // Matches this process's pid against the running app processes. A null list or no match
        // falls back to the package name.
        ActivityManager manager = (ActivityManager) CommonUtils.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return CommonUtils.context.getPackageName();
    }

    /**
     * Posts action 353 to count the job (type = the action code) for this process in the
     * count-stats file. args is not used.
     */
    public static void runAsync(int action, Object[] args) {
        // getProcessName runs on the dispatcher thread, not the caller's. The action code is
        // passed as text, and the two false flags go to action 353 unchanged.
        ThreadDispatcher.post(1, () -> new ActionTask(353, new Object[]{getProcessName(), String.valueOf(action), false, false}).runSync());
    }
}
