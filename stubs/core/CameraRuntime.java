// Stand-in for CameraX's CameraX instance as ProcessCameraProvider shuts it down: init state, lock and futures.
package core;

import android.os.Handler;
import android.os.Looper;

import async.PendingResult;
import config.CameraStore;

public class CameraRuntime {
    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public CameraStore repository;
    public int state;
    public Object initTask;
    public PendingResult shutdownFuture;

    /** Ends the initialization task, if any. */
    public static void stop(Object initTask) {
    }
}
