// Stand-in for CameraX stream use case option (R8 name o0.i2_2).
package o0;

public class i2_2 {
    public final long a;

    public i2_2(long value) {
        this.a = value;
    }
}
