// Stand-in for a CameraX camera state (R8 name k0.c_2): a = its members.
package k0;

import java.util.ArrayList;
import java.util.Collection;

public class c_2 {
    public final Collection a = new ArrayList();
}
