/*
 * Process-wide holder for a Context, created lazily by getInstance with double-checked locking.
 */
package app.helper;

import android.content.Context;

public class AppContextHolder {
    public Context appContext;
    public static AppContextHolder instance = null;
    public AppContextHolder(Context context) {
        appContext = context;
    }

    /**
     * The first caller's context is kept for the life of the process, and contexts passed on later
     * calls are ignored.
     */
    public static AppContextHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder(context);
                }
            }
        }
        return instance;
    }
}
