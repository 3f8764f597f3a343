// Stand-in for webview_flutter_android's pigeon error (invented name app.bridge.PigeonError).
package app.bridge;

public class PigeonError extends FlutterError {
    public PigeonError(String code, String message, Object details) {
        super(code, message, details);
    }
}
