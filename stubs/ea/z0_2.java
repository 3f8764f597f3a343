// Stand-in for a webview_flutter_android pigeon API class (R8 name ea.z0_2): c = its static marker field.
package ea;

public class z0_2 {
    public static int c;
}
