// Stand-in for a CameraPipe config bundle (R8 name b0.y_2): context, options and dependencies.
package b0;

public class y_2 {
    public final android.content.Context a;
    public final a0_2 b;
    public final w_2 c;

    public y_2(android.content.Context context, a0_2 options, w_2 dependencies) {
        this.a = context;
        this.b = options;
        this.c = dependencies;
    }
}
