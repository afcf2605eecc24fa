/*
 * Holds the app version that native code must be told, and the version string saved by an earlier
 * run. initVersionInfo reads the package info into AppInfo.nativeInfo and raises
 * nativeUpdatePending; refresh lowers or raises it.
 */
package app.crash;

import android.content.pm.PackageInfo;

import app.task.CommonUtils;

import java.io.File;

/**
 * The app version that the stats folder was written for, and whether native code still needs to
 * be told the current one.
 */
public class VersionInfo {
    /** The "key/id/secret" string saved by an earlier run, as action 202 reads it. */
    public static String savedVersion;
    /** Set while native code has not been sent the app's version (action 201 sends it). */
    public static boolean nativeUpdatePending;

    /** Puts the app's version name and code into AppInfo.nativeInfo and marks them pending. */
    public static void initVersionInfo() {
        PackageInfo info = AppInfo.packageInfo();
        AppInfo.nativeInfo.cmdKey = info.versionName;
        AppInfo.nativeInfo.cmdValue = info.versionCode;
        nativeUpdatePending = true;
    }

    /** The version string saved under CrashState.getUpdateKey() in the stats folder, "" if none. */
    public static String readSavedVersion() {
        // Reads the file named by CrashState.getUpdateKey(), as StatsWriter writes it. A missing
        // file gives the empty string, not null, so callers can compare the result directly.
        String saved = CommonUtils.readFully(new File(AppInfo.getStatsDir() + CrashState.getUpdateKey()));
        return saved == null ? "" : saved;
    }

    /** Sets whether native code still needs the version info. */
    public static void refresh(boolean pending) {
        nativeUpdatePending = pending;
    }
}
