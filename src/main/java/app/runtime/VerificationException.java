package app.runtime;

/** A prepared copy that failed verification; code is the error code reported for it. */
public final class VerificationException extends RuntimeException {
    public final String code;

    public VerificationException(String code) {
        super(code);
        this.code = code;
    }
}
