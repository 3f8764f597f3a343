// Stand-in for CameraX's output quality list (invented name app.output.OutputConfig): each config lists its sizes in order of preference.
package app.output;

import java.util.ArrayList;
import java.util.List;

public class OutputConfig {
    public static final OutputConfig DEFAULT = new OutputConfig(new ArrayList());
    public static final List ALL = new ArrayList();

    public final Iterable sizes;

    public OutputConfig(Iterable sizes) {
        this.sizes = sizes;
    }
}
