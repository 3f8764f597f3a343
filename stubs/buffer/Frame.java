// Stand-in for a library frame: time, position, payload and the key it is encoded with.
package buffer;

import processing.Key;

public class Frame {
    public long timestamp;
    public long position;
    public Object payload;
    public Key key;
}
