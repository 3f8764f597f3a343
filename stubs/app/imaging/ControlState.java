// Stand-in for a CameraX control's state: the controller, its frames and the active id (-1 for none).
package app.imaging;

import java.util.ArrayList;
import java.util.List;

public class ControlState {
    public final Object lock = new Object();
    public final List frames = new ArrayList();
    public Controller controller;
    public int activeId = -1;

    /** The control that is switched off on shutdown. */
    public interface Controller {
        void disable();
    }
}
