// Stand-in for Media3's muxer wrapper (invented name app.media.StreamHolder): the resource it writes through.
package app.media;

public class StreamHolder {
    public Object resource;
}
