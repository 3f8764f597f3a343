// Stand-in for CameraX's camera-state registry (R8-placed as app.vault.BlobStore): callbacks are registered and evicted by identity.
package app.vault;

import app.camera.CameraCallback;

import java.util.ArrayList;
import java.util.List;

public class BlobStore {
    public final List<CameraCallback> callbacks = new ArrayList<>();

    public synchronized void evict(CameraCallback callback) {
        callbacks.remove(callback);
    }
}
