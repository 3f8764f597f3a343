package dispatch;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import java.util.List;
import java.util.Locale;

import app.runtime.CatalogException;
import app.runtime.MainBridge;
import app.runtime.MainThreadEventSink;
import app.runtime.MicPermissionState;
import app.runtime.PhoneActions;
import app.runtime.ResultPoster;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.functions.Function0;

/**
 * Runs one of the bridge's small jobs, chosen by kind: 11 reads a child process's standard output
 * to its end into a StringBuilder (the OpenCL probe's drainer), so that the child never blocks on a
 * full pipe; 12 and 13 answer a result on the main thread, 14 runs a job off the main thread and
 * answers on it, 20 copies the activity's window, 22 hands an event to the sink that is listening.
 */
public final class StreamDrainer implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public StreamDrainer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 11: {
                Process process = (Process) first;
                StringBuilder output = (StringBuilder) second;
                char[] buffer = new char[4096];
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    int read;
                    while ((read = reader.read(buffer)) >= 0) {
                        // Another thread reads the builder after join, so appends are locked.
                        synchronized (output) {
                            output.append(buffer, 0, read);
                        }
                    }
                } catch (Exception ignored) {
                    // A closed or failing stream ends the capture.
                }
                return;
            }
            case 12:
                ((MethodChannel.Result) first).success((List) second);
                return;
            case 13:
                ((MethodChannel.Result) first).success(((MicPermissionState) second).name().toLowerCase(Locale.ROOT));
                return;
            case 14: {
                MethodChannel.Result result = (MethodChannel.Result) second;
                try {
                    Object value = ((Function0) first).invoke();
                    MainBridge.mainHandler.post(() -> result.success(value));
                } catch (CatalogException e) {
                    MainBridge.mainHandler.post(() -> result.error(e.code, e.getMessage(), e.details));
                } catch (Exception e) {
                    String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                    MainBridge.mainHandler.post(() -> result.error("failed", message, null));
                }
                return;
            }
            case 20: {
                Activity activity = (Activity) first;
                PhoneActions.captureWindow(activity, activity.getWindow().getDecorView(), (ResultPoster) second);
                return;
            }
            default: {
                // Events that come while nobody listens are dropped.
                EventChannel.EventSink sink = ((MainThreadEventSink) first).sink;
                if (sink != null) {
                    sink.success(second);
                }
                return;
            }
        }
    }
}
