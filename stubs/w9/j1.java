// Stand-in for the camera_android_camerax pigeon's reply outcome (R8 name w9.j1): c = the error, d = whether it failed.
package w9;

public class j1 {
    public Throwable c;
    public boolean d;
}
