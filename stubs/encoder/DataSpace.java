// Stand-in for CameraX's VideoEncoderDataSpace (invented name encoder.DataSpace).
package encoder;

public class DataSpace {
    public static final DataSpace UNSPECIFIED = new DataSpace();
    public static final DataSpace QUIRK_DEFAULT = new DataSpace();
}
