// Stand-in for a CameraX resolution result (invented name app.output.ResolveResult): the formats both sides support and the size chosen per config; empty when nothing matched.
package app.output;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ResolveResult {
    public final Set formats;
    public final Map sizes;

    public ResolveResult() {
        this(Collections.emptySet(), Collections.emptyMap());
    }

    public ResolveResult(Set formats, Map sizes) {
        this.formats = formats;
        this.sizes = sizes;
    }
}
