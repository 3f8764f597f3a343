package app.runtime;

import java.util.LinkedHashMap;

/**
 * Sends a download's progress to sprite/runtime_events as
 * {type: "download", downloadId, relPath, state, bytes, total} plus code and message on failure.
 */
public final class ProgressReporter {
    public final ActiveConnection task;

    public ProgressReporter(ActiveConnection task) {
        this.task = task;
    }

    /** state is running, done, cancelled or failed; total is -1 when unknown. */
    public void report(String state, long bytes, long total, String code, String message) {
        LinkedHashMap<String, Object> event = new LinkedHashMap<>();
        event.put("type", "download");
        event.put("downloadId", task.downloadId);
        event.put("relPath", task.relPath);
        event.put("state", state);
        event.put("bytes", bytes);
        event.put("total", total);
        if (code != null) {
            event.put("code", code);
            event.put("message", message);
        }
        task.events.invoke(event);
    }
}
