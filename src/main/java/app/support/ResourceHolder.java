/*
 * Holds four shared fields that are read two ways: createInfo passes them into a new ClientInfo
 * with path and stream as strings, while close2 treats stream as a ReleasableStream and path as a
 * FileDescriptor.
 */
package app.support;

import android.system.ErrnoException;
import android.system.Os;

import files.FileErrors;

import java.io.FileDescriptor;

import options.ClientInfo;

// Shared holder: builds a ClientInfo from its fields, or closes a stream and its file descriptor.
public final class ResourceHolder {
    public boolean closed;
    public Object path;
    public Object stream;
    public boolean enabled;

    public ClientInfo createInfo(){
        return new ClientInfo(this.enabled, (String) this.path, (String) this.stream, this.closed, null, null, false);
    }

    /**
     * The descriptor is closed in finally even if closing the stream throws; closed and enabled
     * change only when both succeed, and failures go to FileErrors.rethrow.
     */
    public void close2() {
        try {
            try {
                ((ReleasableStream) this.stream).close();
            } finally {
                FileDescriptor fileDescriptor = (FileDescriptor) this.path;
                if (fileDescriptor != null) {
                    Os.close(fileDescriptor);
                }
            }
            this.closed = true;
            this.enabled = false;
        } catch (ReleaseException | ErrnoException failure) {
            FileErrors.rethrow(failure);
        }
    }
}
