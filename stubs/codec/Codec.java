// Stand-in for a library encoder of frame payloads.
package codec;

import processing.Key;

public final class Codec {
    private Codec() {}

    public static Object encode(Object payload, Key key) {
        return payload;
    }
}
