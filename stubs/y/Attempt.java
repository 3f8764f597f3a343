// Stand-in for an unidentified library holder (y.Attempt) read by app.mls.InvokeContinuation: its lazily made session cipher.
package y;

public class Attempt {
    public kotlin.Lazy<SessionCipher> sessionCipher;

    /** The cipher's output for one index within a division. */
    public interface SessionCipher {
        Object encrypt(int index, int division);
    }
}
