package app.vault;

/**
 * A vault operation that failed for the given reason; callers map the reason to the status they
 * report.
 */
public final class VaultException extends Exception {
    public final KeyErrorType reason;

    public VaultException(KeyErrorType reason) {
        super(reason.name());
        this.reason = reason;
    }
}
