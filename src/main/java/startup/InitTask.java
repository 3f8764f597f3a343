package startup;

import android.content.Context;
import android.util.Log;

import app.runtime.SpriteRuntime2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Kind 10 runs once per process after the on-device runtime is set up: it starts the health
 * monitor's thermal listener; then engine servers that an
 * earlier process recorded in sprite/pids.json (SpriteRuntime2.persistPids) and that still run
 * one of the app's server binaries are orphans of a process that died, so they are killed and the
 * record is dropped.
 */
public final class InitTask implements Runnable {
    public final int kind;

    public InitTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Context app = SpriteRuntime2.app;
        if (app == null) return;
        // The health monitor starts with the runtime; Android's thermal status changes reach CallbackDispatcher(7),
        // which emits the "thermal" event and stops what the new status blocks.
        try {
            SpriteRuntime2.health().registerThermalListener(new app.runtime.CallbackDispatcher(7));
        } catch (RuntimeException e) {
            Log.w("SpriteRuntime", "thermal status listener not set: " + e.getMessage());
        }
        File record = new File(app.getFilesDir(), "sprite/pids.json");
        if (!record.isFile()) return;
        String libraryDir = app.getApplicationInfo().nativeLibraryDir;
        try {
            JSONObject pids = new JSONObject(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = pids.keys(); keys.hasNext(); ) {
                String engineId = keys.next();
                int pid = pids.optInt(engineId, -1);
                if (pid <= 0 || pid == android.os.Process.myPid()) continue;
                File cmdline = new File("/proc/" + pid + "/cmdline");
                if (!cmdline.isFile()) continue;
                String command = new String(Files.readAllBytes(cmdline.toPath()), StandardCharsets.UTF_8);
                // A pid the system has given to another program is left alone.
                if (libraryDir == null || !command.startsWith(libraryDir + "/")) continue;
                Log.i("SpriteRuntime", "killing orphaned engine " + engineId + " pid=" + pid);
                android.os.Process.killProcess(pid);
            }
        } catch (Exception e) {
            Log.w("SpriteRuntime", "orphaned engine check failed: " + e.getMessage());
        }
        record.delete();
    }
}
