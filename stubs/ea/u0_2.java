// Stand-in for a webview_flutter_android pigeon API class (R8 name ea.u0_2): h = its static marker field.
package ea;

public class u0_2 {
    public static int h;
}
