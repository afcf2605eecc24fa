/*
 * Reads the app's identity from the package manager and builds the stats folder path. Both go
 * through CommonUtils.context, which must be set before any of these methods is called. nativeInfo
 * is shared state that VersionInfo.initVersionInfo fills.
 */
package app.crash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.task.CommonUtils;

/**
 * The app's identity, the crash SDK's stats folder and the settings for native code.
 */
public class AppInfo {
    /** Settings for native code; action 201 sends cmdKey and cmdValue with native command 11. */
    public static final NativeInfo nativeInfo = new NativeInfo();

    public static class NativeInfo {
        /** When set, action 202 deletes the old stats files once the app's version changes. */
        public boolean enableAutoUpdate = true;
        /** The app's version name, filled by VersionInfo.initVersionInfo(). */
        public String cmdKey;
        /** The app's version code, filled by VersionInfo.initVersionInfo(). */
        public long cmdValue;
    }

    /** The stats folder, "crashsdk/" in the app's files folder, ending in a separator. */
    public static String getStatsDir() {
        // Built fresh on each call. It ends in a separator so callers can append file names
        // directly, e.g. getStatsDir() + "stats.st".
        return CommonUtils.context.getFilesDir().getPath() + "/crashsdk/";
    }

    /** The app's package name. */
    public static String getAppKey() {
        return CommonUtils.context.getPackageName();
    }

    /** The app's version name. */
    public static String getAppId() {
        return packageInfo().versionName;
    }

    /** The app's version code, as text. */
    public static String getAppSecret() {
        return String.valueOf(packageInfo().versionCode);
    }

    /**
     * Looks up this app's own package with no flags. The checked NameNotFoundException is wrapped
     * in an unchecked one, so getAppId, getAppSecret and VersionInfo need not handle it.
     */
    static PackageInfo packageInfo() {
        try {
            return CommonUtils.context.getPackageManager().getPackageInfo(CommonUtils.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
