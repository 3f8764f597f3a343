// Stand-in for Media3 Subtitle (R8 name n5.d_2): e = next event index, f = event time, h = cues at a time, m = event count.
package n5;

import java.util.List;

public interface d_2 {
    int e(long timeUs);

    long f(int index);

    List h(long timeUs);

    int m();
}
