package app.runtime;

/**
 * A failure that carries only its channel error code; MainBridge.runModelPreparation reports it
 * under that code.
 */
public final class BridgeException extends RuntimeException {
    public final String code;

    public BridgeException(String code) {
        super(code);
        this.code = code;
    }
}
