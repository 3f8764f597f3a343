// Stand-in for Media3 HandlerWrapper: posts to its handler.
package mediautil;

import android.os.Handler;

public class HandlerPoster {
    public final Handler handler;

    public HandlerPoster(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
