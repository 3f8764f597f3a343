// Stand-in for CameraX's Timebase (invented name core.BiometricSession).
package core;

public class BiometricSession {
}
