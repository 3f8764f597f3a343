// Stand-in for Media3's Muxer.MuxerException (invented name app.support.StreamException).
package app.support;

public class StreamException extends Exception {
    public StreamException(String message) {
        super(message);
    }
}
