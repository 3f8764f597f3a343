// Stand-in for a Media3 muxer's track list (invented name app.support.TrackList).
package app.support;

import java.util.ArrayList;

public class TrackList {
    public final ArrayList entries = new ArrayList();
}
