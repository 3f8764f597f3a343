// Stand-in for CameraX's SurfaceProcessorNode state holder (invented name core.MutableEnvironments).
package core;

public class MutableEnvironments extends Environments {
}
