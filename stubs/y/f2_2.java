// Stand-in for a CameraX capture session (R8 name y.f2_2): j = the pending request, cleared when it ends.
package y;

public class f2_2 {
    public volatile Object j;
}
