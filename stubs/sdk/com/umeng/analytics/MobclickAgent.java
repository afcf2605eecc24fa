/*
 * Logs page mode and events under tag umeng; nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics service, which no registry here serves: each event is
 * written to android.util.Log instead of being sent.
 */
public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("umeng", "pageCollectionMode=" + mode);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("umeng", "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i("umeng", "event " + eventId + " " + params);
    }
}
