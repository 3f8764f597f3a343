// Stand-in for androidx.credentials CredentialManagerCallback.
package callbacks;

public interface CredentialCallback {
}
