/*
 * Holds the path that action 500 sends. doSync fills it with the count-stats path unless told to
 * skip and never clears it, so an earlier path stays after a skipped call.
 */
package app.task;

/**
 * What action 500 sends: the count-stats file, and only while crash handling is on.
 */
public class SyncGate {
    public static final Object lock = new Object();
    /** The path of the file action 500 sends, or null. */
    public static String syncData;

    /** Sets syncData to the count-stats file unless skip is set (action 500 sets it when crash handling is off). */
    public static void doSync(boolean skip) {
        if (!skip) {
            syncData = CacheStore.getCstPath();
        }
    }
}
