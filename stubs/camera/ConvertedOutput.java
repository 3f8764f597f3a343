// Stand-in for a CameraX converted output entry: kept entries stay registered.
package camera;

public class ConvertedOutput {
    public boolean kept;
}
