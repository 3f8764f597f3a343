// Stand-in for CameraX ResolutionFilter made from one preferred size.
package camera.pigeon;

import android.util.Size;

public class TensorSlot {
    public final Size preferredSize;

    public TensorSlot(Size preferredSize) {
        this.preferredSize = preferredSize;
    }
}
