// Stand-in for webview_flutter AndroidWebKitError (R8 name ea.a_2): code, message, details.
package ea;

public class a_2 extends RuntimeException {
    public final String code;
    public final Object details;

    public a_2(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
