// Stand-in for a CameraX resolution request (invented name app.output.ResolveRequest).
package app.output;

import app.device.Characteristics;

public class ResolveRequest {
    public final String cameraId;
    public final Characteristics characteristics;

    public ResolveRequest(String cameraId, Characteristics characteristics) {
        this.cameraId = cameraId;
        this.characteristics = characteristics;
    }
}
