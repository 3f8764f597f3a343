// Stand-in for CameraX's VideoMimeInfo (invented name config.MimeInfo).
package config;

public class MimeInfo {
    public String mimeType;
    public core.EncoderProfileData profile;
}
