// Stand-in for webview_flutter_android's WebViewClientImpl (invented name app.bridge.WebViewClientWrapper).
package app.bridge;

public class WebViewClientWrapper {
    public WebViewClientApi api;
}
