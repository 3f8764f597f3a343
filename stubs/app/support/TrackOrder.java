// Stand-in for a Media3 muxer's track order (invented name app.support.TrackOrder): kind 0 orders tracks by id.
package app.support;

import java.util.Comparator;

public final class TrackOrder implements Comparator {
    public final int kind;

    public TrackOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(((TrackEntry) a).id, ((TrackEntry) b).id);
    }
}
