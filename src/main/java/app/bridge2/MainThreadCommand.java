package app.bridge2;

import kotlin.jvm.functions.Function1;

import util.RangeUtils;

/**
 * Kind 0 sends a watch-playback command ("play", "pause", "stop", "next", "previous") to the screen's
 * control channel; nothing happens when no screen is attached.
 */
public final class MainThreadCommand implements Runnable {
    public final String command;
    public final int kind;

    public MainThreadCommand(String command, int kind) {
        this.command = command;
        this.kind = kind;
    }

    @Override
    public void run() {
        Function1 callback = RangeUtils.screenCallback;
        if (callback != null) callback.invoke(command);
    }
}
