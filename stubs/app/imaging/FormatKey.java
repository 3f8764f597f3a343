// Stand-in for a CameraX output format key (invented name app.imaging.FormatKey).
package app.imaging;

public class FormatKey {
}
