// Stand-in for Media3's CuesWithTiming: cues with a start time and an end time (C.TIME_UNSET when none).
package subtitles;

import collect.FrozenList;

public class TimedCues {
    public final FrozenList cues;
    public final long startTimeUs;
    public final long endTimeUs;

    public TimedCues(FrozenList cues, long startTimeUs, long endTimeUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
