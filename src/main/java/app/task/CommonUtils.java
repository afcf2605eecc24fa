/*
 * Gives the crash code its file reading and writing, number parsing and error logging, and a way
 * to push queued dispatcher work forward. Everything that touches app files or services goes
 * through the static context, which must be set before use. Read failures return null, while write
 * failures are logged and return false.
 */
package app.task;

import android.content.Context;

import app.util.AppViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File and number helpers of the crash SDK, and the context it works in.
 */
public class CommonUtils {
    /** The application context, handed in by the caller. */
    public static Context context;

    /** Logs e under the crash SDK's tag: quiet logs only its message, otherwise its stack trace too. */
    public static void reportError(Throwable e, boolean quiet) {
        if (quiet) {
            AppViewUtils.logCrashWarn(e.toString());
        } else {
            AppViewUtils.logCrashError("crashsdk", e.toString(), e);
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result is not checked, so a failed delete goes unnoticed.
        file.delete();
    }

    /** Re-posts every runnable still waiting in ThreadDispatcher (action 10), so it runs now. */
    public static void flushPending() {
        synchronized (ThreadDispatcher.pending) {
            // Holding the pending lock keeps postDelayed from changing the map during the loop.
            // Entries exist only after ThreadDispatcher's handler() has created the handler, so
            // the field is set whenever the loop body runs.
            for (ActionTask task : ThreadDispatcher.pending.values()) {
                ThreadDispatcher.handler.removeCallbacks(task);
                // removeCallbacks drops the delayed copy, and post queues it again with no delay,
                // behind messages that are already due.
                ThreadDispatcher.handler.post(task);
            }
        }
    }

    /** True when path names a file that is not empty. */
    public static boolean isValid(String path) {
        // File.length is 0 for a missing file, so a missing file and an empty one both give false.
        return path != null && new File(path).length() > 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The number in s, 0 when s holds none. */
    public static long parseLongSafe(String s) {
        try {
            // trim allows surrounding whitespace, such as a trailing newline from a file, and a
            // null s throws inside the try and also gives 0. For example, a space, 42 and a
            // newline give 42, while 4x gives 0.
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The whole file as UTF-8 text, or null when it cannot be read. */
    public static String readFully(File file) {
        return readFile(file, Integer.MAX_VALUE, false);
    }

    /** At most maxBytes of the file as UTF-8 text, or null when it cannot be read (reported if reportErrors). */
    public static String readFile(File file, int maxBytes, boolean reportErrors) {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Each read asks for no more than what is left under maxBytes, and the loop ends at
            // end of file, where read gives -1. For example, with maxBytes 10000 the reads ask for
            // 4096, 4096 and then 1808.
            while (out.size() < maxBytes && (read = in.read(buffer, 0, Math.min(buffer.length, maxBytes - out.size()))) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // readFully passes false, so its failures return null without logging.
            if (reportErrors) {
                reportError(e, false);
            }
            return null;
        }
    }

    /** Writes text as UTF-8; false when the write failed. */
    public static boolean writeFile(File file, String text) {
        return writeBytes(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes bytes in place of the file's content, making its folder first; false when the write failed. */
    public static boolean writeBytes(File file, byte[] bytes) {
        File folder = file.getParentFile();
        if (folder != null) {
            // A failed mkdirs is not checked; opening the file then fails, and that failure is
            // logged.
            folder.mkdirs();
        }
        // FileOutputStream truncates the file, so the bytes replace the old content rather than
        // being appended.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            reportError(e, false);
            return false;
        }
    }
}
