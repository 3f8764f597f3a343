// Stand-in for CameraX's MutableTagBundle.
package camera;

import java.util.HashMap;
import java.util.Map;

public class TagBundle {
    public final Map<String, Object> values = new HashMap<>();
}
