/*
 * Holds one shared Handler bound to the main looper, created when the class loads.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

// 主线程 Handler。
public abstract class MainHandler {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
