/*
 * Tests crash-report bookkeeping through ActionTask action numbers. runSync returns the action's
 * boolean result; run gives none, and its work may finish on another thread, so those tests wait
 * with waitFor. Tests switch CrashUtil.reportUrl between the backend's accepting report path and a
 * path it refuses. This lets one action show both outcomes: data kept for a later try, or sent and
 * cleared. reset puts back the static state of ThreadDispatcher, CrashState, CacheStore,
 * StatsStore and JNIBridge that the tests change.
 */
package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseIntArray;

import app.crash.*;
import app.task.CacheStore.Entry;

import com.cydatra.jwz.AppTestBase;
import com.uc.crashsdk.JNIBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 22: crash-report bookkeeping run by ActionTask's numbered actions. */
public class ActionTaskTest extends AppTestBase {
    private static final String PKG = "com.cydatra.jwz";
    private String report;
    private String refused;
    private String savedUrl;

    @Before
    public void setUp() {
        CommonUtils.context = app;
        report = backend.url() + "/crash/report.php";
        refused = backend.url() + "/none"; // the stand-in answers 404
        // read once at class load, from the jwz.server of whichever test came first
        savedUrl = CrashUtil.reportUrl;
        // Put back in reset, so tests that follow see the URL they started with.
        CrashUtil.reportUrl = report;
        // An empty stats folder keeps files from earlier tests out of counts and entry lists.
        CommonUtils.deleteFile(new File(AppInfo.getStatsDir()));
    }

    @After
    public void reset() {
        // Quits the dispatcher's thread and clears its fields and pending map, so no runnable
        // queued here outlives this test.
        if (ThreadDispatcher.handlerThread != null) ThreadDispatcher.handlerThread.quit();
        ThreadDispatcher.handlerThread = null;
        ThreadDispatcher.handler = null;
        ThreadDispatcher.pending.clear();
        CrashState.resetState();
        // The chained assignment sets all four flags to false.
        CrashState.enabled = CrashState.nativeEnabled = CrashState.pendingRetry = CrashState.versionChanged = false;
        CacheStore.pvStarted = CacheStore.crpRunning = false;
        CacheStore.pendingEntries.clear();
        StatsStore.statsMap.clear();
        JNIBridge.values.clear();
        CrashUtil.reportUrl = savedUrl;
    }

    private static File file(String name) {
        // Joined without a separator, the same way the tests build paths such as crp.wa.
        return new File(AppInfo.getStatsDir() + name);
    }

    private static String read(String name) {
        return CommonUtils.readFully(file(name));
    }

    private static boolean sync(int action, Object... args) {
        // False when the action rejects its input, such as an unknown stat type or a stats file
        // without a header.
        return new ActionTask(action, args).runSync();
    }

    private static void run(int action, Object... args) {
        new ActionTask(action, args).run();
    }

    @Test
    public void startActionCountsStartSendsPageViewAndCrashStateAndCountsJob409() {
        CrashState.enabled = true;
        new ActionTask(104).run();
        // Moves the main looper's clock on by 71 seconds, so work posted on it with a shorter
        // delay runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        waitFor(() -> file("crp.wa").exists());
        assertEquals("[" + PKG + "]\nstart=1\n", read("stats.st"));
        Entry pv = CacheStore.loadEntries(file("pv.wa"), "pv", 1).get(0);
        assertTrue(pv.values.isEmpty()); // sent, counts cleared, send time stamped
        assertTrue(pv.lastTime > 0);
        assertEquals("", read("crp.wa")); // sent
        Entry job = CacheStore.loadEntries(file("cst.wa"), "cst", 30).get(0);
        assertEquals("409", job.values.get("typ"));
        assertEquals("1", job.values.get("cnt"));
    }

    @Test
    public void statsFileCountsAreWrittenThenReadBackAndSent() {
        // Action 751 adds the amount to stat type 102, which the file writes as start: 1 plus 2
        // gives start=3.
        assertTrue(sync(751, 102, 1));
        assertTrue(sync(751, 102, 2));
        assertFalse(sync(751, 999, 1)); // unknown stat type
        assertEquals("[" + PKG + "]\nstart=3\n", read("stats.st"));
        // Action 752 moves the file's counts into StatsStore.statsMap and
        // CacheStore.pendingEntries, then rewrites the file with start=0.
        assertTrue(sync(752, CrashState.getStatsFilePath()));
        SparseIntArray counts = StatsStore.statsMap.get(PKG);
        assertEquals(3, counts.get(102));
        assertEquals("[" + PKG + "]\nstart=0\n", read("stats.st"));
        assertEquals("3", CacheStore.pendingEntries.get(PKG).values.get("start"));
        assertTrue(sync(752, CrashState.getStatsFilePath())); // nothing moved twice
        assertEquals(3, counts.get(102));
        CommonUtils.writeFile(file("stats.st"), "start=4\n");
        assertFalse(sync(752, CrashState.getStatsFilePath())); // no "[process]" header
        run(303); // count stats are sent and dropped
        // run may finish its send on another thread, so the test waits for the pending map to
        // empty.
        waitFor(CacheStore.pendingEntries::isEmpty);
    }

    @Test
    public void entriesRoundTripThroughJsonAndFiles() {
        Entry entry = new Entry("pv", true, true);
        // Increments add up per key and are stored as strings: 2 plus 1 gives "3".
        entry.increment("pv", 2);
        entry.increment("pv", 1);
        assertEquals("{\"pv\":\"3\"}", entry.toJson(false, false, true)); // no stamp before a send
        entry.pid = 7;
        entry.lastTime = 1234L;
        Entry loaded = new Entry("pv", true, true);
        // The third flag set keeps pid and lastTime in the JSON, so load restores both.
        loaded.load(entry.toJson(false, false, true));
        assertEquals(entry.values, loaded.values);
        assertEquals(7, loaded.pid);
        assertEquals(1234L, loaded.lastTime);
        Entry sent = new Entry("x", false, false);
        // With the first two flags set, the JSON also carries the entry name and the c_pkg and
        // c_ver fields, which load reads back as plain values.
        sent.load(entry.toJson(true, true, false));
        assertEquals("pv", sent.values.get("name"));
        assertEquals(PKG, sent.values.get("c_pkg"));
        assertEquals("1.0", sent.values.get("c_ver"));
        Entry other = new Entry("cst", false, true);
        other.values.put("prc", "p");
        // Two entries written to one file come back in the order they were written.
        CommonUtils.writeFile(file("t.wa"), CacheStore.serialize(Arrays.asList(entry, other), false, true).toString());
        List<Entry> back = CacheStore.loadEntries(file("t.wa"), "cst", 30);
        assertEquals(2, back.size());
        assertEquals(1234L, back.get(0).lastTime);
        assertEquals("p", back.get(1).values.get("prc"));
        // The last loadEntries argument caps the list: 1 returns only the first of the two.
        assertEquals(1, CacheStore.loadEntries(file("t.wa"), "cst", 1).size());
        // A missing file gives an empty list, not an exception.
        assertTrue(CacheStore.loadEntries(file("none.wa"), "cst", 30).isEmpty());
    }

    @Test
    public void dailyCounterIsRestoredWithinADayOnly() {
        CrashUtil.DailyCounter saved = new CrashUtil.DailyCounter();
        saved.time = System.currentTimeMillis() - 1000;
        saved.total = 5;
        saved.count = 2;
        saved.limit = 10;
        String path = AppInfo.getStatsDir() + "daily";
        // Action 452 saves the counter to the path, and 451 loads it into the given object,
        // returning false when the file is absent.
        assertTrue(sync(452, path, saved));
        CrashUtil.DailyCounter today = new CrashUtil.DailyCounter();
        assertTrue(sync(451, path, today));
        assertEquals(Arrays.asList(saved.time, 5L, 2L, 10L), Arrays.asList(today.time, today.total, (long) today.count, (long) today.limit));
        saved.time -= 86400000L; // a day old: the next day starts from zero
        sync(452, path, saved);
        CrashUtil.DailyCounter nextDay = new CrashUtil.DailyCounter();
        assertTrue(sync(451, path, nextDay));
        assertEquals(0, nextDay.time);
        assertEquals(0, nextDay.count);
        assertFalse(sync(451, path + "-none", nextDay));
    }

    @Test
    public void crashReportIsSentUntilAcceptedThenFlagged() throws Exception {
        // send returns true when the URL accepts the body and false on the refusing path.
        assertTrue(CacheStore.send(report, "trace"));
        assertFalse(CacheStore.send(refused, "trace"));
        File flag = new File(CrashState.getFlagFilePath());
        run(101); // no crash info yet: nothing to send
        assertFalse(flag.exists());
        // A crash info file gives action 101 something to report.
        CommonUtils.writeFile(new File(CrashState.getCrashInfoPath()), "java.lang.Error");
        CrashUtil.reportUrl = refused;
        try {
            // A refused report surfaces from doCrashReport as an IOException, not as a false
            // result.
            CrashState.doCrashReport(CrashState.getCrashInfoPath());
            fail();
        } catch (IOException expected) {
        }
        // With a retry pending, a refused send keeps pendingRetry set and writes no flag file; an
        // accepted one clears it and writes the flag.
        CrashState.pendingRetry = true;
        run(101);
        assertTrue(CrashState.pendingRetry);
        assertFalse(flag.exists());
        CrashUtil.reportUrl = report;
        run(101);
        assertFalse(CrashState.pendingRetry);
        assertTrue(flag.exists());
    }

    @Test
    public void pageViewsCountOncePerProcessAndAreKeptUntilSent() {
        // A fixed pid lets the test check the pid stamped on the sent entry.
        ShadowProcess.setPid(4242);
        CrashUtil.reportUrl = refused;
        // With the refusing URL, mode 0 counts pv and fjv once, and the entry stays unsent with
        // lastTime 0.
        run(302, 0);
        run(302, 0); // once per process
        Entry pv = CacheStore.loadEntries(file("pv.wa"), "pv", 1).get(0);
        assertEquals("1", pv.values.get("pv"));
        assertEquals("1", pv.values.get("fjv"));
        assertEquals(0, pv.lastTime);
        CrashUtil.reportUrl = report;
        // Mode 2 with the accepting URL sends the stored counts, clears them and stamps this
        // process's pid.
        run(302, 2);
        pv = CacheStore.loadEntries(file("pv.wa"), "pv", 1).get(0);
        assertTrue(pv.values.isEmpty());
        assertEquals(4242, pv.pid);
        run(302, 1); // sent less than 8 hours ago: only counted
        CacheStore.pvStarted = false;
        run(302, 0); // this process already sent
        pv = CacheStore.loadEntries(file("pv.wa"), "pv", 1).get(0);
        // The only count left is hpv=1, so the mode 0 call after pvStarted was cleared added no pv
        // count.
        assertEquals("{hpv=1}", pv.values.toString());
    }

    @Test
    public void crashStateReportCodesAndResendOfStoredReports() {
        CrashState.resetState();
        // Setting all three flags after resetState fixes the code the stored report must carry.
        CrashState.isCrashed = CrashState.isNativeCrash = CrashState.isAnrCrash = true;
        CrashUtil.reportUrl = refused;
        String crp = AppInfo.getStatsDir() + "crp.wa";
        // With the refusing URL, action 351 still returns true and keeps the report in crp.wa. A
        // later mode 3 call adds a second entry, and mode 4 with the accepting URL sends them and
        // empties the file.
        assertTrue(sync(351, crp, 1));
        Entry stored = CacheStore.loadEntries(new File(crp), "crp", 100).get(0);
        assertEquals("13", stored.values.get("ete")); // crashed, native before ANR
        assertEquals(PKG, stored.values.get("prc"));
        assertEquals("0", stored.values.get("imp"));
        assertFalse(sync(351, crp, 1)); // mode 1 once
        sync(351, crp, 3);
        assertEquals(2, CacheStore.loadEntries(new File(crp), "crp", 100).size());
        CrashUtil.reportUrl = report;
        assertTrue(sync(351, crp, 4));
        assertEquals("", CommonUtils.readFully(new File(crp)));
    }

    @Test
    public void countStatsAddUpPerProcessAndTypeAndAreSentWhenEnabled() {
        String cst = CacheStore.getCstPath();
        // One entry per process and type: two 409 calls give cnt 2, and 410 makes a second entry.
        // The first call's true raises lim and the second call's true raises syu, each to 1.
        sync(353, "p", "409", true, false);
        sync(353, "p", "409", false, true);
        sync(353, "p", "410", false, false);
        List<Entry> entries = CacheStore.loadEntries(new File(cst), "cst", 30);
        assertEquals(2, entries.size());
        assertEquals(Arrays.asList("2", "1", "1"), Arrays.asList(entries.get(0).values.get("cnt"),
                entries.get(0).values.get("lim"), entries.get(0).values.get("syu")));
        assertEquals("1", entries.get(1).values.get("cnt"));
        CrashUtil.reportUrl = refused;
        assertFalse(sync(354, cst)); // kept for the next try
        CrashUtil.reportUrl = report;
        run(500); // crash handling off: not sent
        assertEquals(2, CacheStore.loadEntries(new File(cst), "cst", 30).size());
        CrashState.enabled = true;
        run(500);
        // With CrashState.enabled set, action 500 sends the entries and empties the file.
        waitFor(() -> new File(cst).length() == 0);
    }

    @Test
    public void crashFolderIsDeletedWithItsSubfoldersAndSingleFiles() {
        CommonUtils.writeFile(new File(CrashState.getCrashDirPath() + "a/b/trace"), "x");
        CommonUtils.writeFile(new File(CrashState.getFlagFilePath()), "1");
        CommonUtils.writeFile(file("keep.st"), "1");
        // Action 102 removes the crash folder with its nested folders and the flag file, but
        // leaves other stats files such as keep.st.
        run(102);
        waitFor(() -> !new File(CrashState.getCrashDirPath()).exists());
        assertTrue(file("keep.st").exists());
        // Action 753 deletes one file and returns false once it no longer exists.
        assertTrue(sync(753, file("keep.st").getPath()));
        assertFalse(file("keep.st").exists());
        assertFalse(sync(753, file("keep.st").getPath()));
    }

    @Test
    public void newAppVersionDeletesOldStatsAndTellsNativeCode() {
        CrashState.nativeEnabled = true;
        for (String name : new String[] {"version", "a.st", "b.wa", "up", "keep.txt"}) {
            // Seeds .st and .wa files, an up file and an unrelated file, with an older version
            // string in the version file.
            CommonUtils.writeFile(file(name), name.equals("version") ? "old/0.9/0" : "x");
        }
        // Action 202 hands the old version to native code under key 128 and writes
        // package/versionName/versionCode. It deletes every seeded file but keep.txt and the
        // version file itself.
        run(202);
        assertEquals("old/0.9/0", JNIBridge.values.get(128));
        assertEquals(PKG + "/1.0/1", read("version"));
        assertTrue(CrashState.versionChanged);
        assertEquals("[keep.txt, version]", sortedNames());
        // Action 201 then hands versionName=versionCode to native code under key 11 and clears
        // nativeUpdatePending.
        run(201);
        assertEquals("1.0=1", JNIBridge.values.get(11));
        assertFalse(VersionInfo.nativeUpdatePending);
        CommonUtils.writeFile(file("a.st"), "x");
        run(202); // same version: nothing deleted
        assertTrue(file("a.st").exists());
    }

    private static String sortedNames() {
        String[] names = new File(AppInfo.getStatsDir()).list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    @Test
    public void postedRunnablesRunOnTheCrashThreadAndFlushRunsDelayedOnesNow() throws Exception {
        CountDownLatch ran = new CountDownLatch(2);
        String[] thread = new String[1];
        Runnable later = ran::countDown;
        // An hour-long delay keeps this runnable waiting in pending until action 800 runs it
        // early.
        ThreadDispatcher.postDelayed(1, later, 3600000L);
        ThreadDispatcher.post(1, () -> {
            thread[0] = Thread.currentThread().getName();
            ran.countDown();
        });
        waitFor(() -> thread[0] != null);
        // Posted work runs on the dispatcher's own named thread, not on the test thread.
        assertEquals("crashsdk", thread[0]);
        assertTrue(ThreadDispatcher.pending.containsKey(later));
        run(800);
        // The latch reaches zero only after the delayed runnable has run too, since the immediate
        // one counted down first.
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        assertTrue(ThreadDispatcher.pending.isEmpty());
    }
}
