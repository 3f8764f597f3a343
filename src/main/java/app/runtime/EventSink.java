package app.runtime;

/**
 * The sinks MainActivity hands to the three event channels. The runtime's callers name the
 * runtime_events sink instance or primary, and the audio callers name the audio_events sink
 * secondary, events or main: each alias is the same sink.
 */
public final class EventSink {
    public static final MainThreadEventSink runtimeEvents = new MainThreadEventSink("sprite/runtime_events");
    public static final MainThreadEventSink audioEvents = new MainThreadEventSink("sprite/audio_events");
    public static final MainThreadEventSink mic = new MainThreadEventSink("sprite/mic");

    public static final MainThreadEventSink instance = runtimeEvents;
    public static final MainThreadEventSink primary = runtimeEvents;
    public static final MainThreadEventSink secondary = audioEvents;
    public static final MainThreadEventSink events = audioEvents;
    public static final MainThreadEventSink main = audioEvents;

    private EventSink() {
    }
}
