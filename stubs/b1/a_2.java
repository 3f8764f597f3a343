// Stand-in for CameraX AspectRatioStrategy (R8 name b1.a_2).
package b1;

public class a_2 {
    /** The default strategy (RATIO_4_3, falling back automatically). */
    public static final a_2 c = new a_2(0, 1);

    public final int preferredRatio;
    public final int fallbackRule;

    public a_2(int preferredRatio, int fallbackRule) {
        this.preferredRatio = preferredRatio;
        this.fallbackRule = fallbackRule;
    }
}
