// Stand-in for Guava's ListenableFuture as CameraX's ProcessCameraProvider holds its shutdown future.
package async;

public interface PendingResult {
}
