/*
 * Keeps records as Entry objects that move between memory, the .wa files in the stats folder and
 * CrashUtil.reportUrl. In a file each record is one toJson line without its name, and loadEntries
 * restores the name from its argument; when a record is sent, serialize adds the name and, for
 * records that ask, the common fields. Count stats gather in pendingEntries, one per process,
 * until action 352 takes them. The scheduling methods only build action tasks and either run them
 * on the caller's thread or post them to ThreadDispatcher's thread.
 */
package app.task;

import android.os.Build;

import app.crash.AppInfo;
import app.crash.CrashUtil;
import app.crash.StatsStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Records that are saved in ".wa" files of the stats folder (one JSON object a line) and sent to
 * CrashUtil.reportUrl: page views (pv), crash-state reports (crp) and count stats (cst).
 */
public class CacheStore {
    public static final Object lock = new Object();
    /** Set once action 302 counted its mode-0 page view in this process. */
    public static boolean pvStarted;
    /** Set once action 351 ran in mode 1. */
    public static boolean crpRunning;
    /** Count-stat records waiting to be sent by action 352, one per process name. */
    public static final Map<String, Entry> pendingEntries = new HashMap<>();

    /** A named record of string values. */
    public static class Entry {
        public final String name;
        /** The common fields are added when the record is sent (records made without them). */
        public final boolean commonOnSend;
        /** Counts of other records of the same process may be added to this one (action 352). */
        public final boolean mergeable;
        /**
         * All values are strings; counts are stored as decimal text and parsed back by increment.
         */
        public Map<String, String> values = new HashMap<>();
        /** The process that last sent the record, and when (0 when never). */
        public int pid;
        public long lastTime;

        public Entry(String name, boolean commonOnSend, boolean mergeable) {
            this.name = name;
            this.commonOnSend = commonOnSend;
            this.mergeable = mergeable;
        }

        /** Reads a record as toJson writes it: pid and lastTime into their fields, the rest into values. */
        public void load(String text) {
            try {
                JSONObject json = new JSONObject(text);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (key.equals("pid")) {
                        // pid and lastTime go back into their fields, so a record read from a file
                        // round-trips with toJson's stamp.
                        pid = json.getInt(key);
                    } else if (key.equals("lastTime")) {
                        lastTime = json.getLong(key);
                    } else {
                        values.put(key, json.getString(key));
                    }
                }
            } catch (JSONException e) {
                // On a bad line the error is logged and the record keeps whatever keys were read
                // before the failure; loadEntries still adds it.
                CommonUtils.reportError(e, false);
            }
        }

        /** Adds n to the number stored under key. */
        public void increment(String key, long n) {
            // A missing or non-numeric value counts as 0; e.g. a stored 4 plus n of 3 stores 7.
            values.put(key, String.valueOf(CommonUtils.parseLongSafe(values.get(key)) + n));
        }

        /**
         * The record as one JSON object: its values; forSend adds the common fields when the record
         * asks for them, withName adds "name", withStamp adds pid and lastTime once they are set.
         */
        public String toJson(boolean forSend, boolean withName, boolean withStamp) {
            // Copied so that the common fields and the name go only into the output, never into
            // the stored values.
            Map<String, String> fields = new HashMap<>(values);
            if (forSend && commonOnSend) {
                putCommonFields(fields);
            }
            if (withName) {
                fields.put("name", name);
            }
            JSONObject json = new JSONObject(fields);
            // A record that was never stamped (lastTime 0) is written without pid and lastTime.
            if (withStamp && lastTime != 0) {
                try {
                    json.put("pid", pid);
                    json.put("lastTime", lastTime);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return json.toString();
        }
    }

    /** Posts action 302 (page view count) with the mode after delayMillis. */
    public static void scheduleTask(int mode, long delayMillis) {
        // The ActionTask itself is the posted runnable, so ThreadDispatcher wraps it in an
        // action-10 task that runs after the delay.
        ThreadDispatcher.postDelayed(1, new ActionTask(302, new Object[]{mode}), delayMillis);
    }

    /** Posts action 301 (crash-state report) with the mode after delayMillis. */
    public static void scheduleTimed(int mode, long delayMillis) {
        ThreadDispatcher.postDelayed(1, new ActionTask(301, new Object[]{mode}), delayMillis);
    }

    /** Action 351 (crash-state report) over the crp file: runs it here when now is set, else posts it. */
    public static void handleEvent(int mode, boolean now) {
        runSync(new ActionTask(351, new Object[]{AppInfo.getStatsDir() + "crp.wa", mode}), now);
    }

    /** Action 352 (merge and send count stats): runs it here when now is set, else posts it. */
    public static void flushCache(boolean now) {
        runSync(new ActionTask(352, new Object[]{getCstPath()}), now);
    }

    /** Posts action 354, which sends the records of the file at path. */
    public static void flushEntries(String path) {
        // Always posted, never run on the caller's thread.
        runSync(new ActionTask(354, new Object[]{path}), false);
    }

    /** Adds count to the process's pending count-stat record, under the stat's name. */
    public static void reportStat(String process, int type, int count) {
        Entry entry = pendingEntries.get(process);
        if (entry == null) {
            // A new process record stores its common fields in values at once. commonOnSend is
            // therefore false, so sending does not add them a second time.
            entry = new Entry("cst", false, true);
            entry.values.put("prc", process);
            addCommonFields(entry);
            pendingEntries.put(process, entry);
        }
        // The type is looked up in statNames, which StatsStore.ensureInit fills. For example, two
        // calls with type 102 and count 1 leave start=2 in the process's record.
        entry.increment(StatsStore.statNames.get(type), count);
    }

    /** The count-stats file. */
    public static String getCstPath() {
        return AppInfo.getStatsDir() + "cst.wa";
    }

    /** Adds the common fields (all named "c_...") to the record. */
    public static void addCommonFields(Entry entry) {
        putCommonFields(entry.values);
    }

    /** The records, one toJson line each; forSend also names them. */
    public static StringBuilder serialize(Collection<Entry> entries, boolean forSend, boolean withStamp) {
        StringBuilder text = new StringBuilder();
        for (Entry entry : entries) {
            // forSend is passed both for the common fields and for the name, so a sent line is
            // named and a saved line is not.
            text.append(entry.toJson(forSend, forSend, withStamp)).append('\n');
        }
        return text;
    }

    /** The first max records of the file, each named name; empty when the file cannot be read. */
    public static ArrayList<Entry> loadEntries(File file, String name, int max) {
        ArrayList<Entry> entries = new ArrayList<>();
        String text = CommonUtils.readFully(file);
        if (text == null) {
            return entries;
        }
        // split drops trailing empty strings, and empty lines in between are skipped and not
        // counted toward max. For example, the lines a, empty and b with max 1 give only a.
        for (String line : text.split("\n")) {
            if (entries.size() >= max) {
                break;
            }
            if (!line.isEmpty()) {
                // Loaded records get commonOnSend false, so any common fields they carry come from
                // their saved values.
                Entry entry = new Entry(name, false, true);
                entry.load(line);
                entries.add(entry);
            }
        }
        return entries;
    }

    /** POSTs body to url; true when the server answered 200. */
    public static boolean send(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Both the connect wait and the read wait stop after 10 seconds, which surfaces as an
            // IOException and a false result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // The body is encoded as UTF-8 to match the declared charset. Closing the stream
                // finishes the request body before the response code is read.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any answer but 200, including other 2xx codes, counts as failure.
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            CommonUtils.reportError(e, false);
            return false;
        } finally {
            if (connection != null) {
                // Runs on every path, whether the send succeeded, failed or threw.
                connection.disconnect();
            }
        }
    }

    private static void runSync(ActionTask task, boolean now) {
        if (now) {
            task.runSync();
        } else {
            // Each evaluation of task::runSync makes a new runnable, so every call adds its own
            // entry to ThreadDispatcher.pending.
            ThreadDispatcher.post(1, task::runSync);
        }
    }

    private static void putCommonFields(Map<String, String> fields) {
        // c_ver holds getAppId, the version name; c_os is the device's SDK level as text.
        fields.put("c_pkg", AppInfo.getAppKey());
        fields.put("c_ver", AppInfo.getAppId());
        fields.put("c_os", String.valueOf(Build.VERSION.SDK_INT));
    }
}
