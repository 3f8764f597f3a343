package app.sync;

import app.runtime.EventSink;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Runs once a burst of changes to the phone's texts has settled (DebouncedContentObserver) and
 * tells the Dart side, which then asks smsArrived or listSms for what is new.
 */
public final class ChangeTask implements Runnable {
    public final String kind;

    public ChangeTask(String kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        EventSink.instance.emit(MapsKt.mapOf(new Pair("type", kind), new Pair("atMs", System.currentTimeMillis())));
    }
}
