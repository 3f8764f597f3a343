// Stand-in for a CameraX device provider (R8 name t.f_2): a = the shared camera state holder.
package t;

public class f_2 {
    public q9.g_2 a = new q9.g_2();
}
