// Stand-in for Media3 WebvttCueInfo (R8 name w5.c_2): a = the cue, b and c = its start and end times.
package w5;

public class c_2 {
    public final n3.b_2 a;
    public final long b;
    public final long c;

    public c_2(n3.b_2 cue, long startTimeUs, long endTimeUs) {
        this.a = cue;
        this.b = startTimeUs;
        this.c = endTimeUs;
    }
}
