package app.runtime;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/** Static helpers behind the runtime's file function objects. */
public final class RuntimeHelpers {
    private RuntimeHelpers() {
    }

    /**
     * Identity of a file as the file system reports it, links not followed: a changed size, time or
     * inode makes a different identity. changed is the status-change time where the system has one.
     */
    public static AcceleratorFileIdentity acceleratorFileIdentity(File file) {
        try {
            Path path = file.toPath();
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            Object fileKey = attributes.fileKey();
            String changed;
            try {
                changed = String.valueOf(Files.getAttribute(path, "unix:ctime", LinkOption.NOFOLLOW_LINKS));
            } catch (UnsupportedOperationException | IllegalArgumentException error) {
                changed = null;
            }
            return new AcceleratorFileIdentity(file.getCanonicalPath(), attributes.size(), attributes.lastModifiedTime().toString(), attributes.creationTime().toString(), fileKey == null ? null : fileKey.toString(), changed);
        } catch (java.io.IOException error) {
            throw new IllegalStateException("Unreadable accelerator file: " + file, error);
        }
    }

    public static AcceleratorFileIdentity readModelFile(File file) {
        return acceleratorFileIdentity(file);
    }

    /** Starts SpriteRuntimeService in the foreground; a refused start leaves the work to go on. */
    public static void startRuntimeService(android.content.Context context) {
        android.content.Intent intent = new android.content.Intent().setClassName(context, "com.ellarix.familyai.sprite.SpriteRuntimeService");
        try {
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (RuntimeException e) {
            android.util.Log.w("SpriteRuntime", "runtime service did not start: " + e.getMessage());
        }
    }
}
