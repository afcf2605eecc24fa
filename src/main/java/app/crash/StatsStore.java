/*
 * Keeps stat counts as plain text and posts the actions that change them. The text helpers work on
 * a StringBuffer read from the stats file: getCount and setCount find a stat by its line, and
 * writeStats saves the whole text back. statNames maps stat types to the names used on those
 * lines, and ensureInit must fill it before a type is looked up.
 */
package app.crash;

import android.util.SparseArray;
import android.util.SparseIntArray;

import app.task.ActionTask;
import app.task.CommonUtils;
import app.task.ThreadDispatcher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stat counts. The stats file holds a "[process]" header line and then one name=count line per
 * stat; action 751 adds to a count and action 752 reads the counts back into statsMap.
 */
public class StatsStore {
    /** Counts read back by action 752, by process name and then by stat type. */
    public static final Map<String, SparseIntArray> statsMap = new HashMap<>();
    /** The name of each stat type, as written in the stats file. */
    public static final SparseArray<String> statNames = new SparseArray<>();

    /** Fills statNames on first use. */
    public static void ensureInit() {
        synchronized (statNames) {
            // Fills the map only when it is empty, so repeated calls add nothing; the lock keeps
            // two threads from filling it at once.
            if (statNames.size() == 0) {
                statNames.put(102, "start");
            }
        }
    }

    /** Posts action 751, which adds delta to the count of the given stat type. */
    public static void scheduleStat(int type, int delta) {
        ThreadDispatcher.post(1, () -> new ActionTask(751, new Object[]{type, delta}).runSync());
    }

    /** Action 752 over the stats file: runs it here when now is set, else posts it. */
    public static void flushStats(boolean now) {
        Runnable flush = () -> new ActionTask(752, new Object[]{CrashState.getStatsFilePath()}).runSync();
        if (now) {
            flush.run();
        } else {
            ThreadDispatcher.post(1, flush);
        }
    }

    /** The file's text, or null when it cannot be read. */
    public static StringBuffer readStats(File file) {
        String text = CommonUtils.readFully(file);
        return text == null ? null : new StringBuffer(text);
    }

    /** The count on the stat's line, 0 when there is no such line. */
    public static int getCount(StringBuffer stats, String name) {
        // The leading newline and the trailing = make the key match only at the start of a line,
        // so start= is not found inside restart=5. Example: in the text made of [p], a newline,
        // start=5 and a newline, the key is at 3 and the count runs from 10 to the newline at 11,
        // giving 5.
        String key = "\n" + name + "=";
        int start = stats.indexOf(key);
        if (start < 0) {
            return 0;
        }
        start += key.length();
        // When no newline follows the count, the count runs to the end of the text.
        int end = stats.indexOf("\n", start);
        return (int) CommonUtils.parseLongSafe(stats.substring(start, end < 0 ? stats.length() : end));
    }

    /** Replaces the count on the stat's line, or appends the line when there is none. */
    public static void setCount(StringBuffer stats, String name, int count) {
        String key = "\n" + name + "=";
        int start = stats.indexOf(key);
        if (start < 0) {
            // The new line gets no leading newline, so a later lookup finds it only when the text
            // before it ends in a newline, as it does after the header line.
            stats.append(name).append('=').append(count).append('\n');
            return;
        }
        start += key.length();
        int end = stats.indexOf("\n", start);
        // Only the digits are replaced; e.g. setting 7 on the line start=5 leaves start=7 and the
        // rest of the text unchanged.
        stats.replace(start, end < 0 ? stats.length() : end, String.valueOf(count));
    }

    /** Writes the stats text to the file; false when the write failed. */
    public static boolean writeStats(File file, StringBuffer stats) {
        return CommonUtils.writeFile(file, stats.toString());
    }
}
