// Stand-in for Media3's CuesResolver: cues with timing, kept in order of start time.
package cues;

import collect.FrozenList;
import subtitles.TimedCues;

public interface CueResolver {
    boolean addCues(TimedCues cues, long currentPositionUs);

    FrozenList cuesAt(long timeUs);

    void discardCuesBefore(long timeUs);

    long previousChangeTimeUs(long timeUs);

    long nextChangeTimeUs(long timeUs);

    void clear();
}
