// Stand-in for a CameraX camera-id flow source (R8 name t.g0_2): z = collecting flag, A = the collection job.
package t;

public class g0_2 {
    public Object z = new java.util.concurrent.atomic.AtomicBoolean();
    public Object A;
}
