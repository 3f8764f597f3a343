package app.util;

/** A value with the tag of what it holds (28: a WebView profile's boundary). */
public final class TaggedValue {
    public final int tag;
    public final Object value;

    public TaggedValue(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }
}
