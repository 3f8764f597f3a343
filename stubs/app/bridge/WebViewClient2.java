// Stand-in for webview_flutter_android's WebViewClientImpl (its proxy API).
package app.bridge;

public class WebViewClient2 extends android.webkit.WebViewClient {
    public final SecureStorage api;

    public WebViewClient2(SecureStorage api) {
        this.api = api;
    }
}
