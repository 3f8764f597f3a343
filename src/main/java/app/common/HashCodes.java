package app.common;

/** URL building for the server clients. */
public final class HashCodes {
    private HashCodes() {
    }

    /** The endpoint {base}{path}{operation}; the base carries no trailing slash. */
    public static String joinRelayUrl(String base, String path, String operation) {
        return base + path + operation;
    }
}
