/*
 * Writes each value as UTF-8 text to a file named by its key in the stats folder, replacing any
 * earlier value. Failures are logged by writeFile and not returned.
 */
package app.task;

import app.crash.AppInfo;

import java.io.File;

/**
 * Saves values under keys in the stats folder, one file per key.
 */
public class StatsWriter {
    /** Writes value to the file named key in the stats folder. */
    public static void write(String key, String value) {
        CommonUtils.writeFile(new File(AppInfo.getStatsDir() + key), value);
    }
}
