// Stand-in for Media3 ExoPlayerImpl (the analytics collector the code reaches).
package playback;

import analytics.Dispatcher;

public class ImageCloseListener {
    public final Dispatcher analytics = new Dispatcher();
}
