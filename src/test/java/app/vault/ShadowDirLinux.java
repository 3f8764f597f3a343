package app.vault;

import android.system.ErrnoException;
import android.system.StructStat;

import java.io.File;
import java.io.FileDescriptor;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * The phone's libcore opens a directory read-only (to fsync it); Robolectric's ShadowLinux opens
 * every path as a RandomAccessFile, which fails for a directory. This opens directories as the
 * device does and answers fstat for such a descriptor with the directory's own stat. rename, which
 * Robolectric leaves a native no-op, renames as rename(2) does.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowDirLinux extends ShadowLinux {
    private static final Map<FileDescriptor, String> DIRECTORIES = new WeakHashMap<>();

    @Implementation
    @Override
    protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        if (!new File(path).isDirectory()) {
            return super.open(path, flags, mode);
        }
        FileDescriptor fd = new FileDescriptor();
        synchronized (DIRECTORIES) {
            DIRECTORIES.put(fd, path);
        }
        return fd;
    }

    @Implementation
    @Override
    protected StructStat fstat(FileDescriptor fd) throws ErrnoException {
        String path;
        synchronized (DIRECTORIES) {
            path = DIRECTORIES.get(fd);
        }
        return path != null ? stat(path) : super.fstat(fd);
    }

    @Implementation
    protected void rename(String oldPath, String newPath) throws ErrnoException {
        try {
            java.nio.file.Files.move(new File(oldPath).toPath(), new File(newPath).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        } catch (java.io.IOException e) {
            throw new ErrnoException("rename", android.system.OsConstants.EIO, e);
        }
    }
}
