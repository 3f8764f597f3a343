// Stand-in for Media3's Mp4Muxer state (invented name app.support.MediaStream): metadata attributes, tracks, the next track id and the tracks not yet written.
package app.support;

import app.metadata.Attribute;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<Attribute> attributes = new ArrayList<>();
    public final TrackList tracks = new TrackList();
    public int nextId;
    public final List pending = new ArrayList();

    public void addAttribute(Attribute attribute) {
        attributes.add(attribute);
    }
}
