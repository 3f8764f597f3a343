package app.runtime;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main looper. */
public final class MainThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThread() {}

    public static void post(Runnable task) {
        handler.post(task);
    }
}
