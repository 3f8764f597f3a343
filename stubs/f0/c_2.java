// Stand-in for a CameraX camera-pipe graph session (R8 name f0.c_2): f() starts repeating, g(requests) submits.
package f0;

import java.util.List;

public class c_2 implements AutoCloseable {
    public void f() {
    }

    public void g(List requests) {
    }

    @Override
    public void close() {
    }
}
