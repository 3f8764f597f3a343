// Stand-in for Flutter's FlutterSurfaceView: its view, renderer and UI-display listener.
package surface;

import android.view.View;

public class ImageSurface {
    public View view;
    public io.flutter.embedding.engine.renderer.i_2 renderer;
    public Object displayListener;
}
