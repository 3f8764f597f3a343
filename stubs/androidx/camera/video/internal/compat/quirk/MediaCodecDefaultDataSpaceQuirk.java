// Stand-in for CameraX's MediaCodecDefaultDataSpaceQuirk.
package androidx.camera.video.internal.compat.quirk;

public class MediaCodecDefaultDataSpaceQuirk {
}
