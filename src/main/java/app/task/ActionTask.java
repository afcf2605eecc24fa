/*
 * Carries out numbered actions for crash and stats reporting. Each ActionTask holds an action code
 * and an optional argument array. run(), the Runnable entry used when tasks are posted through
 * ThreadDispatcher, and runSync(), which reports success as a boolean, each dispatch on that code
 * to helpers in CrashState, CacheStore, StatsStore, VersionInfo and CrashUtil. Some cases post or
 * schedule further ActionTasks, so one action can start a chain. Shared state lives in static
 * fields of those helpers, and cases lock the matching objects (activityStates, statNames,
 * statsMap, CacheStore.lock, SyncGate.lock, ThreadDispatcher.pending) around it.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.os.Process;
import android.util.SparseIntArray;

import app.crash.AppInfo;
import app.crash.CrashState;
import app.crash.CrashUtil;
import app.crash.StatsStore;
import app.crash.VersionInfo;
import app.task.CacheStore.Entry;
import app.text.StringUtil;
import app.util.AppViewUtils;

import com.uc.crashsdk.JNIBridge;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionTask implements Runnable {
    /**
     * Arguments for the action, or null when built with the one-argument constructor; any case
     * that indexes args must be created with the two-argument constructor, and each case casts the
     * slots to the types it expects.
     */
    public final Object[] args;
    public final int action;

    public ActionTask(int action) {
        this.action = action;
        this.args = null;
    }

    public ActionTask(int action, Object[] args) {
        this.action = action;
        this.args = args;
    }

    /**
     * Appends the action code to the default identity string, so the unknown-action log lines show
     * which code was posted, for example "...@action_999".
     */
    @Override
    public String toString() {
        return super.toString() + "@action_" + action;
    }

    /**
     * Each case returns right after its work; codes with no case fall to the default branch, which
     * only logs.
     */
    @Override
    public void run() {
        switch (this.action) {
            // Rechecks the flag file on every run; a report is made when the flag file is missing
            // or an earlier attempt left pendingRetry set, and pendingRetry is cleared only after
            // doCrashReport returns without throwing.
            case 101:
                try {
                    // The result is kept in shared state, so other code reading noFlagFile sees
                    // this latest check.
                    CrashState.noFlagFile = !new File(CrashState.getFlagFilePath()).exists();
                    if (CrashState.noFlagFile || CrashState.pendingRetry) {
                        CrashState.doCrashReport(CrashState.getCrashInfoPath());
                        CrashState.pendingRetry = false;
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    CommonUtils.reportError(e, false);
                    return;
                }
            // Schedules follow-up work: CacheStore task 2 after 2000 ms, timed task 1 after 70000
            // ms, stat 102 with a count of 1, and, only when CrashState.isEnabled(), action 409 on
            // dispatcher queue 1 after 7000 ms, which run() later hands to CrashUtil.runAsync.
            case 104:
                CacheStore.scheduleTask(2, 2000L);
                CacheStore.scheduleTimed(1, 70000L);
                StatsStore.scheduleStat(102, 1);
                if (CrashState.isEnabled()) {
                    ThreadDispatcher.postDelayed(1, new ActionTask(409), 7000L);
                    return;
                }
                return;
            // Rebuilds the activity state table by reading framework internals through reflection,
            // first through Application.mLoadedApk.mActivityThread.
            case 100: {
                Object loadedApk = CrashState.getReflectField((Application) CommonUtils.context, Application.class, "mLoadedApk");
                Object activityThread = null;
                if (loadedApk != null) {
                    activityThread = CrashState.getReflectField(loadedApk, null, "mActivityThread");
                }
                // Falls back to the static ActivityThread.currentActivityThread() method; a
                // failure there is reported and activityThread stays null.
                if (activityThread == null) {
                    try {
                        Method currentActivityThread = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentActivityThread", new Class[0]);
                        if (currentActivityThread != null) {
                            currentActivityThread.setAccessible(true);
                            activityThread = currentActivityThread.invoke(null, new Object[0]);
                        }
                    } catch (Throwable e) {
                        CommonUtils.reportError(e, false);
                    }
                }
                // Without an ActivityThread, or without its mActivities map, nothing is recorded
                // and the existing activity states are left as they were.
                if (activityThread != null) {
                    Object activities = CrashState.getReflectField(activityThread, null, "mActivities");
                    if (activities != null) {
                        try {
                            boolean hasRecords = false;
                            boolean anyResumed = false;
                            // Each record's activity is marked 1 when it is neither paused nor
                            // stopped and 2 otherwise; records whose activity is null are skipped
                            // but still count as seen.
                            for (Object item : ((Map) activities).entrySet()) {
                                Object record = ((Map.Entry) item).getValue();
                                if (record != null) {
                                    Activity activity = (Activity) CrashState.getReflectField(record, null, "activity");
                                    if (activity != null) {
                                        boolean paused = (Boolean) CrashState.getReflectField(record, null, "paused");
                                        boolean stopped = (Boolean) CrashState.getReflectField(record, null, "stopped");
                                        // Writes to activityStates only under its own lock, since
                                        // the map is shared static state.
                                        synchronized (CrashState.activityStates) {
                                            int state;
                                            if (!paused && !stopped) {
                                                state = 1;
                                                anyResumed = true;
                                            } else {
                                                state = 2;
                                            }
                                            CrashState.activityStates.put(activity, Integer.valueOf(state));
                                        }
                                    }
                                }
                                // Set for every map entry, including null records, so any
                                // non-empty map leads to updateActivityState.
                                hasRecords = true;
                            }
                            // updateActivityState gets true if at least one activity was resumed;
                            // for example, one paused and one running activity give true, while an
                            // empty map leaves it uncalled.
                            if (hasRecords) {
                                CrashState.updateActivityState(anyResumed);
                                return;
                            }
                            return;
                        } catch (Throwable e) {
                            CommonUtils.reportError(e, false);
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            // Does no work itself; it reposts action 103 to dispatcher queue 1, so the directory
            // deletion runs there as a separate task.
            case 102:
                ThreadDispatcher.post(1, new ActionTask(103));
                return;
            case 103:
                try {
                    // A failure is reported and swallowed, so this task never throws.
                    CommonUtils.deleteFile(new File(CrashState.getCrashDirPath())); // delete crash dir
                    return;
                } catch (Throwable e) {
                    CommonUtils.reportError(e, false);
                    return;
                }
            // Both codes share this block: 202 compares the stored version with the current one,
            // and 201 runs the native update and a refresh.
            case 201:
            case 202: {
                if (this.action == 202) {
                    VersionInfo.initVersionInfo();
                    // The current identity joins app key, app id and app secret with slashes, for
                    // example "k/i/s", and is compared with the saved string to detect a change.
                    String fullVersion = String.format(Locale.US, "%s/%s/%s", AppInfo.getAppKey(), AppInfo.getAppId(), AppInfo.getAppSecret());
                    VersionInfo.savedVersion = VersionInfo.readSavedVersion();
                    // The saved value goes to native code under command 128 only when
                    // CrashState.nativeEnabled is set.
                    if (CrashState.nativeEnabled) {
                        JNIBridge.c(128, VersionInfo.savedVersion);
                    }
                    // A null saved version also counts as new, because equals on a non-null string
                    // is false for null; any new identity is written through StatsWriter under the
                    // update key.
                    boolean isNewVersion = !fullVersion.equals(VersionInfo.savedVersion);
                    if (isNewVersion) {
                        StatsWriter.write(CrashState.getUpdateKey(), fullVersion);
                    }
                    // Old stats are wiped only when auto update is enabled in the native info;
                    // otherwise the new identity is recorded but data and flags stay.
                    if (isNewVersion && AppInfo.nativeInfo.enableAutoUpdate) {
                        AppViewUtils.logCrashInfo("crashsdk", String.format(Locale.US, "Is new version ('%s' -> '%s'), deleting old stats data!", VersionInfo.savedVersion, fullVersion));
                        CrashState.clearStatsDir(AppInfo.getStatsDir());
                        // Crash flags are reset in memory before files are removed, and resetState
                        // runs only after the deletion loop.
                        CrashState.versionChanged = true;
                        CrashState.isCrashed = false;
                        CrashState.isMultiState = false;
                        CrashState.isFlagA = false;
                        CrashState.isJavaCrash = false;
                        CrashState.isNativeCrash = false;
                        CrashState.isAnrCrash = false;
                        // A stats file is deleted when its name ends with one of these suffixes or
                        // equals one of these exact names; for example, "a.st" and "up" are
                        // deleted but "upx" is kept.
                        String[] suffixes = new String[]{".st", ".wa", ".callback", ".ctn", ".ctj", ".cta", ".signal"};
                        String[] fileNames = new String[]{"up", "authu", "statu", "poli"};
                        // listFiles returns null when the directory is missing or unreadable; the
                        // loop is then skipped and resetState still runs.
                        File[] files = new File(AppInfo.getStatsDir()).listFiles();
                        if (files != null) {
                            for (File file : files) {
                                boolean matched = false;
                                String name = file.getName();
                                for (String suffix : suffixes) {
                                    if (name.endsWith(suffix)) {
                                        matched = true;
                                        break;
                                    }
                                }
                                if (!matched) {
                                    int count = fileNames.length;
                                    for (int index = 0; index < count; index++) {
                                        if (name.equals(fileNames[index])) {
                                            matched = true;
                                            break;
                                        }
                                    }
                                }
                                if (matched) {
                                    AppViewUtils.logCrashInfo("crashsdk", "delete file: " + file.getPath());
                                    CommonUtils.deleteFile(file);
                                }
                            }
                        }
                        CrashState.resetState();
                        return;
                    }
                    return;
                }
                // Times the update; the native command is sent only when native is enabled and
                // VersionInfo.nativeUpdatePending is set, and the elapsed time is logged either
                // way before VersionInfo.refresh(false).
                AppViewUtils.logCrashInfo("crashsdk", "Begin update info ...");
                long currentTimeMillis = System.currentTimeMillis();
                if (CrashState.nativeEnabled && VersionInfo.nativeUpdatePending) {
                    JNIBridge.nativeCmd(11, AppInfo.nativeInfo.cmdKey, String.valueOf(AppInfo.nativeInfo.cmdValue), null);
                }
                AppViewUtils.logCrashInfo("crashsdk", "Update info took " + (System.currentTimeMillis() - currentTimeMillis) + " ms");
                VersionInfo.refresh(false);
                return;
            }
            case 800: {
                CommonUtils.flushPending();
                return;
            }
            case 700:
                StatsStore.flushStats(false);
                return;
            case 500:
                // syncData is cleared under SyncGate.lock before doSync, so only data produced by
                // this call can reach flushEntries; doSync gets true when CrashState is not
                // enabled.
                synchronized (SyncGate.lock) {
                    SyncGate.syncData = null;
                    SyncGate.doSync(!CrashState.isEnabled());
                    if (CommonUtils.isValid(SyncGate.syncData)) {
                        CacheStore.flushEntries(SyncGate.syncData);
                    }
                }
                return;
            case 10: {
                // Runs a posted runnable after dropping it from the pending map
                // args[0] must be the Runnable, so this action needs the two-argument constructor.
                Runnable runnable = (Runnable) this.args[0];
                // The runnable runs after the lock is released, so its own work does not hold the
                // pending map's lock.
                synchronized (ThreadDispatcher.pending) {
                    if (ThreadDispatcher.pending.get(runnable) != null) {
                        ThreadDispatcher.pending.remove(runnable);
                    }
                }
                runnable.run();
                return;
            }
            case 301:
                // args[0] must be a boxed Integer holding the event code.
                CacheStore.handleEvent(((Integer) this.args[0]).intValue(), false);
                return;
            // Counts page views in pv.wa under CacheStore.lock; args[0] is the mode, and modes 0,
            // 1 and 2 add to different counters.
            case 302:
                synchronized (CacheStore.lock) {
                    int mode = ((Integer) this.args[0]).intValue();
                    // Mode 0 proceeds only while pvStarted is unset and then sets it, so it is
                    // counted at most once per loaded class state; other modes always proceed.
                    if (mode != 0 || !CacheStore.pvStarted) {
                        if (mode == 0) {
                            CacheStore.pvStarted = true;
                        }
                        File pvFile = new File(AppInfo.getStatsDir() + "pv.wa");
                        String content = CommonUtils.readFully(pvFile);
                        Entry entry = new Entry("pv", true, true);
                        // A missing or empty file leaves the new entry unloaded.
                        if (!CommonUtils.isNullOrEmpty(content)) {
                            entry.load(content);
                        }
                        // For mode 0 the visit is counted only if the stored pid differs from this
                        // process, so a process that already sent or saved under its own pid is
                        // not counted again.
                        if (mode != 0 || entry.pid != Process.myPid()) {
                            if (mode == 0) {
                                entry.increment("pv", 1);
                                entry.increment("fjv", 1);
                            } else if (mode == 1) {
                                entry.increment("hpv", 1);
                            } else if (mode == 2) {
                                entry.increment("pv", 1);
                                entry.increment("npv", 1);
                            }
                            // Sends when the entry was never sent (lastTime 0) or when at least
                            // 28800000 ms (8 hours) have passed; for example, lastTime 1000 with
                            // now 28801000 sends, but now 28800999 does not.
                            if (entry.lastTime == 0 || System.currentTimeMillis() - entry.lastTime >= 28800000) {
                                // On a successful send the counters restart empty and lastTime and
                                // pid are set to now and this process; on failure the counts stay
                                // and are written back for a later attempt.
                                if (CacheStore.send(CrashUtil.reportUrl, entry.toJson(true, true, false))) {
                                    entry.values = new HashMap<>();
                                    entry.lastTime = System.currentTimeMillis();
                                    entry.pid = Process.myPid();
                                }
                            }
                            // The file is rewritten on every counted visit, whether or not a send
                            // happened, using a different toJson flag set than the network form.
                            CommonUtils.writeFile(pvFile, entry.toJson(false, false, true));
                        }
                    }
                }
                return;
            case 303:
                CacheStore.flushCache(false);
                return;
            // These codes have no local logic; the code and raw args go to CrashUtil.runAsync,
            // including action 409 posted by case 104, while 404 is not listed and falls to
            // default.
            case 401:
            case 402:
            case 403:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 410:
            case 411:
            case 412:
            case 413:
            case 414:
            case 415:
            case 416:
                CrashUtil.runAsync(this.action, this.args);
                return;
            default:
                AppViewUtils.logCrashNativeError("crashsdk", "Unknown async runnable: " + toString());
                return;
        }
    }

    /**
     * Runs on the calling thread and returns whether the action succeeded; cases without their own
     * try let exceptions reach the caller, and codes the outer switch does not match go to an
     * inner switch.
     */
    public final boolean runSync() {
        switch (this.action) {
            case 751: {
                Object[] taskArgs = this.args;
                // args[0] is a stat type key in StatsStore.statNames and args[1] the amount to
                // add.
                int statType = ((Integer) taskArgs[0]).intValue();
                int delta = ((Integer) taskArgs[1]).intValue();
                try {
                    // Makes sure the stats dir exists before every increment; nothing in it is
                    // deleted. A failure there is reported and the increment still proceeds.
                    CrashState.clearStatsDir(AppInfo.getStatsDir());
                } catch (Throwable e) {
                    CommonUtils.reportError(e, false);
                }
                try {
                    StatsStore.ensureInit();
                    String statName = null;
                    synchronized (StatsStore.statNames) {
                        statName = StatsStore.statNames.get(statType);
                    }
                    // An unknown stat type is logged and false is returned without touching the
                    // stats file.
                    if (statName == null) {
                        AppViewUtils.logCrashError("crashsdk", "Stat type not exists: " + statType, null);
                        return false;
                    }
                    // A failure to create the file is reported but does not stop the update;
                    // readStats and writeStats then decide the result.
                    File file = new File(CrashState.getStatsFilePath());
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                    } catch (Throwable e) {
                        CommonUtils.reportError(e, false);
                    }
                    StringBuffer stats = StatsStore.readStats(file);
                    // An empty or unread file gets a header with the process name in brackets,
                    // such as "[p]\n", which case 752 later parses to attribute the counts.
                    boolean empty = stats == null || stats.length() == 0;
                    if (empty) {
                        if (stats == null) {
                            stats = new StringBuffer();
                        }
                        stats.append("[").append(CrashUtil.getProcessName()).append("]\n");
                    }
                    // The new value is the old count plus delta; for example, 3 plus 2 stores 5,
                    // and the result is whether writeStats succeeded.
                    StatsStore.setCount(stats, statName, StatsStore.getCount(stats, statName) + delta);
                    return StatsStore.writeStats(file, stats);
                } catch (Throwable e) {
                    CommonUtils.reportError(e, false);
                    return false;
                }
            }
            // Reads a stats file of the layout case 751 writes, reports each positive counter for
            // the bracketed process name, adds it to the in-memory statsMap and zeroes it in the
            // file.
            case 752: {
                String path = (String) this.args[0];
                StatsStore.ensureInit();
                // The statNames lock is held for the whole pass, so other code that locks it
                // cannot read or change the names during the index walk.
                synchronized (StatsStore.statNames) {
                    File file = new File(path);
                    StringBuffer stats = StatsStore.readStats(file);
                    boolean empty = stats == null || stats.length() == 0;
                    if (!empty) {
                        String message;
                        // The process name is the text between the first "[" and the next "]"; for
                        // example, "[p]" gives "p", and a missing bracket is logged and gives
                        // false.
                        int start = stats.indexOf("[");
                        if (start >= 0) {
                            start += 1;
                            int end = stats.indexOf("]", start);
                            if (end >= 0) {
                                String processName = stats.substring(start, end);
                                boolean changed = false;
                                int index = 0;
                                try {
                                    while (index < StatsStore.statNames.size()) {
                                        int key = StatsStore.statNames.keyAt(index);
                                        String statName = StatsStore.statNames.get(key);
                                        int count = StatsStore.getCount(stats, statName);
                                        // Counters of zero or less are skipped, so they are
                                        // neither reported nor reset.
                                        if (count > 0) {
                                            CacheStore.reportStat(processName, key, count);
                                            synchronized (StatsStore.statsMap) {
                                                SparseIntArray counts = StatsStore.statsMap.get(processName);
                                                if (counts == null) {
                                                    counts = new SparseIntArray();
                                                    StatsStore.statsMap.put(processName, counts);
                                                }
                                                // Counts accumulate per process and key; for
                                                // example, an existing 4 plus a file count of 3
                                                // leaves 7.
                                                counts.put(key, counts.get(key, 0) + count);
                                            }
                                            StatsStore.setCount(stats, statName, 0);
                                            changed = true;
                                        }
                                        index++;
                                    }
                                    // Returns true once the name is parsed, even when no counter
                                    // was positive.
                                    return true;
                                } finally {
                                    // Runs even if reporting throws midway, so counters already
                                    // reported and zeroed are saved and not reported again from
                                    // the file.
                                    if (changed) {
                                        StatsStore.writeStats(file, stats);
                                    }
                                }
                            } else {
                                message = "Can not found process name end!";
                            }
                        } else {
                            message = "Can not found process name start!";
                        }
                        AppViewUtils.logCrashError("crashsdk", message, null);
                    }
                }
                // Also reached when the file is empty or unreadable, and then nothing is logged.
                return false;
            }
            case 753: {
                String path = (String) this.args[0];
                File file = new File(path);
                // Returns false only when the file is absent and true after the delete call.
                if (!file.exists()) {
                    return false;
                }
                file.delete();
                return true;
            }
            default:
                switch (this.action) {
                    // Builds and sends "crp" entries: args[0] is the cache file path and args[1] a
                    // mode; crpRunning is set and not cleared here, so after the first mode 1 call
                    // further mode 1 calls return false.
                    case 351: {
                        String path = (String) this.args[0];
                        int mode = ((Integer) this.args[1]).intValue();
                        if (mode == 1) {
                            if (CacheStore.crpRunning) {
                                return false;
                            }
                            CacheStore.crpRunning = true;
                        }
                        File file = new File(path);
                        ArrayList<Entry> entries = CacheStore.loadEntries(file, "crp", 100);
                        // Mode 4 adds no new entry and only resends what is already cached.
                        if (mode != 4) {
                            Entry entry = new Entry("crp", false, false);
                            if (mode == 1) {
                                entry.values.put("et", String.valueOf(CrashState.getErrorCount()));
                                // ensureStateLoaded is called before each flag read, so every flag
                                // comes from loaded state.
                                CrashState.ensureStateLoaded();
                                boolean javaCrash = CrashState.isJavaCrash;
                                CrashState.ensureStateLoaded();
                                boolean nativeCrash = CrashState.isNativeCrash;
                                CrashState.ensureStateLoaded();
                                boolean anrCrash = CrashState.isAnrCrash;
                                CrashState.ensureStateLoaded();
                                int errorType;
                                // In multi-state the type is 12, 14 or 16 for a Java, native or
                                // ANR crash, else 98; otherwise it is 1 when nothing crashed, then
                                // 11, 13 or 15, else 97. Java wins over native and native over
                                // ANR, so Java and native flags together give 12 or 11.
                                if (CrashState.isMultiState) {
                                    if (javaCrash) {
                                        errorType = 12;
                                    } else if (nativeCrash) {
                                        errorType = 14;
                                    } else if (anrCrash) {
                                        errorType = 16;
                                    } else {
                                        errorType = 98;
                                    }
                                } else {
                                    CrashState.ensureStateLoaded();
                                    if (!CrashState.isCrashed) {
                                        errorType = 1;
                                    } else if (javaCrash) {
                                        errorType = 11;
                                    } else if (nativeCrash) {
                                        errorType = 13;
                                    } else {
                                        errorType = anrCrash ? 15 : 97;
                                    }
                                }
                                entry.values.put("ete", String.valueOf(errorType));
                            } else if (mode == 3) {
                                entry.values.put("et", "1");
                                entry.values.put("ete", "1");
                            } else if (mode == 2) {
                                entry.values.put("hpv", "1");
                            }
                            // Every new entry gets the process name, imp "1" when CrashState is
                            // enabled and "0" otherwise, and the common fields, and is placed
                            // first in the list.
                            entry.values.put("prc", CrashUtil.getProcessName());
                            entry.values.put("imp", !CrashState.isEnabled() ? "0" : "1");
                            CacheStore.addCommonFields(entry);
                            entries.add(0, entry);
                        }
                        // The file is emptied after each send attempt; on failure the entries are
                        // written back in the second serialize form, so only a successful send
                        // leaves it empty.
                        if (!entries.isEmpty()) {
                            boolean sent = CacheStore.send(CrashUtil.reportUrl, CacheStore.serialize(entries, true, false).toString());
                            CommonUtils.writeFile(file, "");
                            if (!sent) {
                                CommonUtils.writeFile(file, CacheStore.serialize(entries, false, true).toString());
                            }
                        }
                        return true;
                    }
                    // Merges cached "cst" entries into CacheStore.pendingEntries by process name,
                    // then sends all pending entries together.
                    case 352: {
                        File file = new File((String) this.args[0]);
                        Iterator<Entry> it = CacheStore.loadEntries(file, "cst", 30).iterator();
                        while (it.hasNext()) {
                            Entry loaded = it.next();
                            String process = loaded.values.get("prc");
                            // Entries without a "prc" value are left out of the merge.
                            if (!CommonUtils.isNullOrEmpty(process)) {
                                Map<String, Entry> pending = CacheStore.pendingEntries;
                                Entry existing = pending.get(process);
                                if (existing != null) {
                                    if (!existing.mergeable) {
                                        AppViewUtils.logCrashError("crashsdk", String.format(Locale.US, "WaItem '%s' is not mergable!", existing.name), null);
                                    } else {
                                        // Keys starting with "c_" always overwrite. For other
                                        // keys, a nonzero value below 100 is added, so 5 onto 3
                                        // makes 8, a value of 100 or more is skipped, and zero
                                        // overwrites with the raw string.
                                        for (String key : loaded.values.keySet()) {
                                            if (!key.startsWith("c_")) {
                                                long value = CommonUtils.parseLongSafe(loaded.values.get(key));
                                                if (value != 0) {
                                                    if (value < 100) {
                                                        existing.increment(key, value);
                                                    }
                                                    continue;
                                                }
                                            }
                                            existing.values.put(key, loaded.values.get(key));
                                        }
                                    }
                                } else {
                                    // The first entry seen for a process is stored as is and
                                    // becomes the merge target for later ones.
                                    pending.put(process, loaded);
                                }
                            }
                        }
                        Collection<Entry> values = CacheStore.pendingEntries.values();
                        boolean sent = CacheStore.send(CrashUtil.reportUrl, CacheStore.serialize(values, true, false).toString());
                        CommonUtils.writeFile(file, "");
                        // pendingEntries is kept only when the send failed and the write-back
                        // failed too; otherwise it is cleared, and true is returned either way.
                        if (!sent && !CommonUtils.writeFile(file, CacheStore.serialize(values, false, true).toString())) {
                            return true;
                        }
                        CacheStore.pendingEntries.clear();
                        return true;
                    }
                    case 353: {
                        // args hold the process name, a type, and two flags that add to "lim" and
                        // "syu" besides the "cnt" count.
                        String process = (String) this.args[0];
                        String type = (String) this.args[1];
                        boolean limited = ((Boolean) this.args[2]).booleanValue();
                        boolean syncUp = ((Boolean) this.args[3]).booleanValue();
                        String cstPath = CacheStore.getCstPath();
                        File file = new File(cstPath);
                        ArrayList<Entry> entries = CacheStore.loadEntries(file, "cst", 30);
                        String buildKey = StringUtil.buildKey(process, type);
                        Entry found = null;
                        Iterator<Entry> it = entries.iterator();
                        while (it.hasNext()) {
                            Entry candidate = it.next();
                            String candidateProcess = candidate.values.get("prc");
                            // A missing "prc" or "typ" counts as empty text when matched against
                            // StringUtil.buildKey(process, type).
                            if (candidateProcess == null) {
                                candidateProcess = "";
                            }
                            String candidateType = candidate.values.get("typ");
                            if (candidateType == null) {
                                candidateType = "";
                            }
                            if (buildKey.equals(candidateProcess + candidateType)) {
                                found = candidate;
                                break;
                            }
                        }
                        // With no match, a new entry with these fields and the common fields is
                        // appended, so the count starts from this call.
                        if (found == null) {
                            Entry created = new Entry("cst", false, true);
                            created.values.put("prc", process);
                            created.values.put("typ", type);
                            CacheStore.addCommonFields(created);
                            entries.add(created);
                            found = created;
                        }
                        found.increment("cnt", 1);
                        if (limited) {
                            found.increment("lim", 1);
                        }
                        if (syncUp) {
                            found.increment("syu", 1);
                        }
                        // The whole list is rewritten, and the result is whether that write
                        // succeeded.
                        return CommonUtils.writeFile(file, CacheStore.serialize(entries, false, false).toString());
                    }
                    case 354: {
                        File file = new File((String) this.args[0]);
                        boolean send = CacheStore.send(CrashUtil.reportUrl, CacheStore.serialize(CacheStore.loadEntries(file, "cst", 30), true, false).toString());
                        // The file is cleared only after a successful send, so a failure keeps the
                        // cached entries for the next call.
                        if (send) {
                            CommonUtils.writeFile(file, "");
                        }
                        return send;
                    }
                    case 451: {
                        // args[0] is the counter file path and args[1] the DailyCounter to fill in
                        // place.
                        String path = (String) this.args[0];
                        CrashUtil.DailyCounter counter = (CrashUtil.DailyCounter) this.args[1];
                        String content = CommonUtils.readFile(new File(path), 64, false);
                        if (content != null) {
                            // Restores the saved counters only if they are less than a day old
                            try {
                                // Expects four whitespace-separated numbers, time, total, count
                                // and limit, the layout case 452 writes.
                                Matcher matcher = Pattern.compile("(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)").matcher(content);
                                if (matcher.find()) {
                                    long time = Long.parseLong(matcher.group(1));
                                    // For example, a time 86399999 ms before now is restored,
                                    // while 86400000 ms leaves the counter as passed in.
                                    if (System.currentTimeMillis() - time < 86400000L) {
                                        counter.total = Long.parseLong(matcher.group(2));
                                        counter.count = Integer.parseInt(matcher.group(3));
                                        counter.limit = Integer.parseInt(matcher.group(4));
                                        counter.time = time;
                                    }
                                }
                            } catch (Throwable e) {
                                CommonUtils.reportError(e, false);
                            }
                            // Returns true whenever the file could be read, even if the content
                            // did not match or was too old; false only when readFile gives null.
                            return true;
                        }
                        return false;
                    }
                    case 452: {
                        String path = (String) this.args[0];
                        CrashUtil.DailyCounter counter = (CrashUtil.DailyCounter) this.args[1];
                        // Uses Locale.US and single spaces so the text matches the pattern case
                        // 451 parses; the result is whether writeBytes succeeded.
                        String content = String.format(Locale.US, "%d %d %d %d", Long.valueOf(counter.time), Long.valueOf(counter.total),
                                Integer.valueOf(counter.count), Integer.valueOf(counter.limit));
                        return CommonUtils.writeBytes(new File(path), content.getBytes());
                    }
                    default:
                        AppViewUtils.logCrashNativeError("crashsdk", "Unknown sync runnable: " + toString());
                        return false;
                }
        }
    }
}
