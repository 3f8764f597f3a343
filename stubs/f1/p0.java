// Stand-in for CameraX video-output observer (R8 name f1.p0).
package f1;

public class p0 {
}
