// Stand-in for a library buffer: entries and the position limit before which they are held back.
package buffer;

import java.util.ArrayList;
import java.util.List;

public class Buffer {
    public final List<Entry> entries = new ArrayList<>();
    public long limit = -9223372036854775807L;

    public void emit(Entry entry) {
    }
}
