// Stand-in for a context helper (R8 name r0.f_2): a(context) gives the application context.
package r0;

import android.content.Context;

public class f_2 {
    public static Context a(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
