// Stand-in for webview_flutter_android's WebChromeClientImpl (its proxy API).
package app.bridge;

public class BaseImageAdapter extends android.webkit.WebChromeClient {
    public final SecureStorage api;

    public BaseImageAdapter(SecureStorage api) {
        this.api = api;
    }
}
