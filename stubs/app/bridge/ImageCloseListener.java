// Stand-in for webview_flutter_android's ResultCompat: a pigeon call's outcome.
package app.bridge;

public class ImageCloseListener {
    public final Object value;
    public final Throwable error;
    public final boolean isFailure;

    public ImageCloseListener(Object value, Throwable error) {
        this.value = value;
        this.error = error;
        this.isFailure = error != null;
    }
}
