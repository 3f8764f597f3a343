// Stand-in for a Flutter embedding view interface that the merged render-surface callbacks implement.
package surface;

public interface BiometricAuthenticator {
}
