package app.dispatch;

import java.util.LinkedHashMap;

/** The derivative inspections, each CompletionSignal by its id, in registration order. */
public final class SignalRegistry {
    public final LinkedHashMap entries = new LinkedHashMap();
}
