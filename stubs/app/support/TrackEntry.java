// Stand-in for a Media3 muxer track (invented name app.support.TrackEntry): its id and format.
package app.support;

import app.params.CodecParams;

public class TrackEntry {
    public final int id;
    public final CodecParams params;

    public TrackEntry(int id, CodecParams params) {
        this.id = id;
        this.params = params;
    }
}
