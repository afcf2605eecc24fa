/*
 * Keeps the static flags and the last run's crash state, and names the files under the stats
 * folder's crash/ subfolder. The crash flags and error count live in state.st and are read at most
 * once per process by ensureStateLoaded; resetState clears them and deletes the file.
 * doCrashReport sends the info file through CacheStore.send and only then writes the flag file, so
 * a failed send leaves no flag for the next check.
 */
package app.crash;

import android.app.Activity;

import app.task.CacheStore;
import app.task.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * The crash SDK's flags, its files in the stats folder and the state of the last run.
 */
public class CrashState {
    /** Set when the native crash handler is loaded; JNIBridge is called only then. */
    public static boolean nativeEnabled;
    /** Set when the crash SDK's own log lines are written (AppViewUtils' logCrash* helpers). */
    public static boolean logEnabled = true;
    /** Set when crash handling is on; see isEnabled(). */
    public static boolean enabled;
    /** Set by action 101 when the flag file is missing. */
    public static boolean noFlagFile;
    /** Makes action 101 report even when the flag file exists. */
    public static boolean pendingRetry;
    /** Set by action 202 when it found a new app version. */
    public static boolean versionChanged;
    /**
     * Crash flags loaded from state.st by ensureStateLoaded, where the value 1 means set, and
     * cleared by resetState.
     */
    public static boolean isCrashed;
    public static boolean isMultiState;
    public static boolean isFlagA;
    public static boolean isJavaCrash;
    public static boolean isNativeCrash;
    public static boolean isAnrCrash;
    /** Whether an activity was resumed at action 100's last scan. */
    public static boolean foreground;
    /** The state of each activity found by action 100: 1 resumed, 2 paused or stopped. */
    public static final Map<Activity, Integer> activityStates = new WeakHashMap<>();

    /**
     * True once the state was loaded or reset; it keeps state.st from being read more than once.
     */
    private static boolean stateLoaded;
    private static int errorCount;

    public static boolean isEnabled() {
        return enabled;
    }

    /** The crash folder, "crash/" in the stats folder. */
    public static String getCrashDirPath() {
        return AppInfo.getStatsDir() + "crash/";
    }

    /** The crash info that action 101 reports. */
    public static String getCrashInfoPath() {
        return getCrashDirPath() + "info";
    }

    /** Written once the crash info was reported; deleting the crash folder removes it. */
    public static String getFlagFilePath() {
        return getCrashDirPath() + "reported";
    }

    /** The stats file of actions 751 and 752. */
    public static String getStatsFilePath() {
        return AppInfo.getStatsDir() + "stats.st";
    }

    /** The name of the file in the stats folder that holds the saved version string. */
    public static String getUpdateKey() {
        return "version";
    }

    /**
     * Sends the crash info file at path to CrashUtil.reportUrl and then writes the flag file.
     * A missing or empty file sends nothing; a send that fails throws.
     */
    public static void doCrashReport(String path) throws IOException {
        // readFully gives null for a missing file, so a missing file and an empty one both send
        // nothing and leave the flag file untouched.
        String info = CommonUtils.readFully(new File(path));
        if (CommonUtils.isNullOrEmpty(info)) {
            return;
        }
        if (!CacheStore.send(CrashUtil.reportUrl, info)) {
            throw new IOException("Crash report not sent: " + path);
        }
        // Reached only after a 200 answer; the flag file holds the send time in milliseconds.
        CommonUtils.writeFile(new File(getFlagFilePath()), String.valueOf(System.currentTimeMillis()));
    }

    /** The named field of obj, declared in cls (or in obj's own class when cls is null); null if not found. */
    public static Object getReflectField(Object obj, Class<?> cls, String name) {
        try {
            // getDeclaredField sees only fields declared in that exact class, not inherited ones,
            // so cls must name the declaring class when it is a superclass of obj's class.
            Field field = (cls != null ? cls : obj.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Throwable e) {
            // Any failure, including a missing field or a null obj with a null cls, is logged with
            // its stack trace and gives null. A null result therefore cannot be told apart from a
            // field that holds null.
            CommonUtils.reportError(e, false);
            return null;
        }
    }

    /** Records whether any activity is resumed. */
    public static void updateActivityState(boolean anyResumed) {
        foreground = anyResumed;
    }

    /** Makes sure the stats folder exists; nothing in it is deleted. */
    public static void clearStatsDir(String dir) {
        new File(dir).mkdirs();
    }

    /** Clears the crash flags and the error count and deletes the saved state file. */
    public static void resetState() {
        isCrashed = false;
        isMultiState = false;
        isFlagA = false;
        isJavaCrash = false;
        isNativeCrash = false;
        isAnrCrash = false;
        errorCount = 0;
        // Marking the state as loaded keeps a later ensureStateLoaded from reading the file back
        // over the cleared values, should the delete fail.
        stateLoaded = true;
        new File(statePath()).delete();
    }

    /**
     * Loads the crash flags and the error count once from the state file, lines of key=value:
     * crashed, multi, flagA, java, native, anr (1 for set) and errors (a number).
     */
    public static void ensureStateLoaded() {
        if (stateLoaded) {
            return;
        }
        // Set before reading, so a missing or unreadable file is not retried on every call.
        stateLoaded = true;
        String text = CommonUtils.readFully(new File(statePath()));
        if (text == null) {
            return;
        }
        Properties state = new Properties();
        try {
            state.load(new StringReader(text));
        } catch (IOException e) {
            CommonUtils.reportError(e, false);
            return;
        }
        // A missing key gives null, which counts as unset; only the exact text 1 sets a flag.
        isCrashed = "1".equals(state.getProperty("crashed"));
        isMultiState = "1".equals(state.getProperty("multi"));
        isFlagA = "1".equals(state.getProperty("flagA"));
        isJavaCrash = "1".equals(state.getProperty("java"));
        isNativeCrash = "1".equals(state.getProperty("native"));
        isAnrCrash = "1".equals(state.getProperty("anr"));
        // A missing or non-numeric errors value gives 0, e.g. errors=3 gives 3. The long is cast
        // to int, so values past the int range wrap.
        errorCount = (int) CommonUtils.parseLongSafe(state.getProperty("errors"));
    }

    /** The error count from the state file. */
    public static int getErrorCount() {
        ensureStateLoaded();
        return errorCount;
    }

    private static String statePath() {
        return AppInfo.getStatsDir() + "state.st";
    }
}
