/*
 * Starts one HandlerThread lazily and queues all posted work on it. The thread argument is not
 * read, so every post shares one queue and runs in order of due time. The pending map links each
 * posted runnable to its action-10 wrapper, so that CommonUtils.flushPending can repost waiting
 * work.
 */
package app.task;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs posted runnables on one HandlerThread, each wrapped in action 10.
 */
public class ThreadDispatcher {
    /** The thread, started by the first post. */
    public static HandlerThread handlerThread;
    /** Runnables posted and not yet run, each with the action-10 task that runs it. */
    public static final Map<Runnable, ActionTask> pending = new HashMap<>();
    static Handler handler;

    /** Posts runnable to run next. thread is 1, the one HandlerThread. */
    public static void post(int thread, Runnable runnable) {
        postDelayed(thread, runnable, 0);
    }

    /** Posts runnable to run after delayMillis. thread is 1, the one HandlerThread. */
    public static void postDelayed(int thread, Runnable runnable, long delayMillis) {
        // Got first, so the handler and thread exist before the task is recorded in pending.
        Handler target = handler();
        ActionTask task = new ActionTask(10, new Object[]{runnable});
        synchronized (pending) {
            // Keyed by the runnable, so posting the same runnable again replaces its entry, while
            // the earlier task stays queued in the handler.
            pending.put(runnable, task);
        }
        target.postDelayed(task, delayMillis);
    }

    /**
     * Synchronized so that two first posts from different threads cannot start two HandlerThreads.
     */
    private static synchronized Handler handler() {
        if (handler == null) {
            handlerThread = new HandlerThread("crashsdk");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }
}
