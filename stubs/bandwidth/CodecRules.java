// Stand-in for Media3 SlidingPercentile.
package bandwidth;

import java.util.ArrayList;

public class CodecRules {
    public final ArrayList<Object> samples = new ArrayList<>();
    public int sortOrder = -1;
    public int nextSampleIndex;
    public int totalWeight;
}
