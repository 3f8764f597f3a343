// Stand-in for Media3 ExoPlayerImpl: the audio session state.
package playback;

import android.content.Context;

import state.ListenerState;

public class PlayerSession {
    public final Context context;
    public final ListenerState audioState = new ListenerState();

    public PlayerSession(Context context) {
        this.context = context;
    }
}
