// Stand-in for Flutter's FlutterRenderer (R8 name i_2): a adds and g removes a UI-display listener.
package io.flutter.embedding.engine.renderer;

import java.util.ArrayList;
import java.util.List;

public class i_2 {
    public final List<Object> displayListeners = new ArrayList<>();

    public void a(Object listener) {
        displayListeners.add(listener);
    }

    public void g(Object listener) {
        displayListeners.remove(listener);
    }
}
