/*
 * Logs via android.util.Log and stores passed values in a shared map.
 */
package com.uc.crashsdk;

import android.util.Log;

/**
 * Stand-in for the crash SDK's native bridge (a device-level part that no registry serves):
 * log lines go to android.util.Log, and the values handed to native code are kept here.
 */
public class JNIBridge {
    public static final java.util.Map<Integer, Object> values = new java.util.HashMap<>();

    public static void nativeLog(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }

    public static void c(int key, Object value) {
        values.put(key, value);
    }

    public static void nativeCmd(int cmd, String key, String value, Object extra) {
        values.put(cmd, key + "=" + value);
    }
}
