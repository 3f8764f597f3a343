// Stand-in for Flutter's RenderSurface (io.flutter.embedding.engine.renderer): the interface the views that show Flutter's frames implement (FlutterSurfaceView is a SurfaceView).
package io.flutter.embedding.engine.renderer;

public interface RenderSurface {
    void attachRenderer(i_2 renderer);

    void detachRenderer();

    void resumeRendering();
}
