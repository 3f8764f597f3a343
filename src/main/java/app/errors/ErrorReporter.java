package app.errors;

import java.util.Map;

import app.runtime.BridgeException;
import app.runtime.CatalogException;

/**
 * Ends the current job with an error code. Nothing returns: callers follow each call with
 * {@code return null} only to satisfy the compiler, and the caller's catch turns the exception
 * into the channel error.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** A bare code, for jobs run through MainBridge.runModelPreparation, which reads it back. */
    public static void report(String code) {
        throw new BridgeException(code);
    }

    public static void report(String code, String message, Map details) {
        throw new CatalogException(code, message, details);
    }

    /** The same bare code as report(String), for the time-limited derivative steps. */
    public static void fail(String code) {
        report(code);
    }

    public static void fail(String code, String message, Map details) {
        throw new CatalogException(code, message, details);
    }

    public static void error(String code, String message, Map details) {
        throw new CatalogException(code, message, details);
    }
}
