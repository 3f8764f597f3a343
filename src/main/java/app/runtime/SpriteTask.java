package app.runtime;

import android.content.Context;

import com.ellarix.familyai.sprite.SpriteRuntimeService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The runtime's small actions, chosen by kind: 0 and 7 are the run gate's idle and busy
 * callbacks, 1 to 6 answer sprite/runtime calls, 9 is the cleanup recheck's gate and 11 its work, and 12
 * stops the runtime service once nothing is left to do.
 */
public final class SpriteTask implements Function0 {
    public final int kind;

    public SpriteTask(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                // The last run ended: the cleanup recheck decides when engines may go.
                SpriteRuntime2.cleanupRunner.updateSchedule();
                return Unit.INSTANCE;
            case 1:
                return Long.valueOf(SpriteRuntime2.modelStore().modelsDir().getUsableSpace());
            case 2:
                return SpriteRuntime2.probeOpenCl(true);
            case 3:
                SpriteRuntime2.stopAll("stop_all");
                return null;
            case 4:
                return Integer.valueOf(deleteConversationFiles(SpriteRuntime2.app));
            case 5:
                return SpriteRuntime2.modelStore().modelsDir().getAbsolutePath();
            case 6: {
                File dir = SpriteRuntime2.modelStore().modelsDir();
                ArrayList<LinkedHashMap<String, Object>> models = new ArrayList<>();
                listFiles(dir, "", models);
                return models;
            }
            case 7:
                // A run started: the runtime service keeps the process up while it runs.
                SpriteRuntime2.ensureForeground();
                return Unit.INSTANCE;
            case 9:
                return Boolean.valueOf(SpriteRuntime2.hasActiveWork());
            case 11:
                // The recheck's work: idle engines go once the app is closed and the work is done.
                SpriteRuntime2.maybeIdleUnload(false);
                return Unit.INSTANCE;
            default: {
                SpriteRuntimeService service = SpriteRuntimeService.instance;
                if (service != null && !SpriteRuntime2.hasActiveWork()) {
                    SpriteRuntimeService.running = false;
                    service.stopForeground(1);
                    service.stopSelf();
                }
                return Unit.INSTANCE;
            }
        }
    }

    /** Model files under dir, partial downloads left out, as {relPath, bytes, modifiedMs}. */
    private static void listFiles(File dir, String prefix, List<LinkedHashMap<String, Object>> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            String relPath = prefix + file.getName();
            if (file.isDirectory()) {
                listFiles(file, relPath + "/", out);
            } else if (file.isFile() && !file.getName().endsWith(".part") && !file.getName().endsWith(".tmp")) {
                LinkedHashMap<String, Object> row = new LinkedHashMap<>();
                row.put("relPath", relPath);
                row.put("bytes", file.length());
                row.put("modifiedMs", file.lastModified());
                out.add(row);
            }
        }
    }

    /**
     * Deletes the conversation caches (files named {@code <model>-conv-...}) that the engines
     * keep under files/sprite/slots-.../content-v1-.../; returns how many went.
     */
    private static int deleteConversationFiles(Context context) {
        File[] slotDirs = new File(context.getFilesDir(), "sprite").listFiles();
        int deleted = 0;
        if (slotDirs == null) {
            return 0;
        }
        for (File slotDir : slotDirs) {
            File[] contentDirs = slotDir.getName().startsWith("slots") ? slotDir.listFiles() : null;
            if (contentDirs == null) {
                continue;
            }
            for (File contentDir : contentDirs) {
                File[] files = contentDir.getName().startsWith("content-v1-") ? contentDir.listFiles() : null;
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    if (file.isFile() && file.getName().contains("-conv-") && file.delete()) {
                        deleted++;
                    }
                }
            }
        }
        return deleted;
    }
}
