// Stand-in for Media3 RtspPlaybackException (R8-placed as androidx.datastore.preferences.protobuf.k_2).
package androidx.datastore.preferences.protobuf;

public class k_2 extends Exception {
    public k_2(String message) {
        super(message);
    }

    public k_2(Throwable cause) {
        super(cause);
    }
}
