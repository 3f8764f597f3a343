// Stand-in for a library buffer entry: a time and an encoded payload.
package buffer;

public class Entry {
    public final long timestamp;
    public final Object data;

    public Entry(long timestamp, Object data) {
        this.timestamp = timestamp;
        this.data = data;
    }
}
