// Stand-in for a webview_flutter_android pigeon API class (R8 name ea.e1_2): v = its static marker field.
package ea;

public class e1_2 {
    public static int v;
}
