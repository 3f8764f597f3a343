package app.bridge2;

import kotlin.text.Regex;

/** A node's relay route on the family server: {server}/api/relay/{node}. */
public final class RelayConfig {
    public static final Regex PATTERN = new Regex("^https?://[^/\\s]+(/[^\\s]*)?/api/relay/[^/\\s]+$");

    private RelayConfig() {}
}
