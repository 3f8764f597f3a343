// Stand-in for androidx.credentials GetCredentialException (type and message).
package errors;

public class CredentialError extends Exception {
    public final int type;

    public CredentialError(int type, String message) {
        super(message);
        this.type = type;
    }
}
