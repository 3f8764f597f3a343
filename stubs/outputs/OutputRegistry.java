// Stand-in for a CameraX registry of converted outputs (a list guarded by its own lock).
package outputs;

import java.util.ArrayList;

public class OutputRegistry {
    public final Object outputs = new ArrayList();
}
