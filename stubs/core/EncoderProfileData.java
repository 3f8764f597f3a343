// Stand-in for CameraX's EncoderProfilesProxy.VideoProfileProxy (invented name core.EncoderProfileData).
package core;

public class EncoderProfileData {
}
