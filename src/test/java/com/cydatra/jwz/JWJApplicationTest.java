/*
 * Checks that Robolectric's application is a JWJApplication and that its startup logged the
 * analytics init with the manifest's app key and channel, the page collection mode and the Bugly
 * app id. It also checks that CrashReport holds that id.
 */
package com.cydatra.jwz;

import static org.junit.Assert.*;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Job 20: the application reads its keys from the manifest and starts analytics and Bugly. */
@RunWith(RobolectricTestRunner.class)
public class JWJApplicationTest {

    @Test
    public void job20_startReadsManifestKeysAndStartsAnalyticsAndBugly() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JWJApplication);
        List<String> logs = new ArrayList<>();
        // Each log line is joined as "tag: msg", so contains() must match a whole line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logs.add(item.tag + ": " + item.msg);
        assertTrue(logs.toString(), logs.contains("umeng: init appKey=umeng-app-key channel=default deviceType=1"));
        assertTrue(logs.contains("umeng: pageCollectionMode=AUTO"));
        assertTrue(logs.contains("jwjp: bugly AppID = bugly-app-id"));
        assertEquals("bugly-app-id", CrashReport.getAppID());
    }
}
