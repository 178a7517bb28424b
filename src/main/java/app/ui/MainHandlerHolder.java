/*
 * One shared Handler bound to the main looper, created when the class is first used, for posting
 * work to the UI thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

public abstract class MainHandlerHolder {
    /** reusable main-thread handler */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
