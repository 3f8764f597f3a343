// Stand-in for a library stream that can fail to close.
package app.support;

public interface ReleasableStream {
    void close() throws ReleaseException;
}
