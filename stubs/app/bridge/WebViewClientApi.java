// Stand-in for webview_flutter_android's WebViewClient pigeon proxy API (invented name app.bridge.WebViewClientApi).
package app.bridge;

import player.ProxyApiRegistrar;

public class WebViewClientApi {
    public ProxyApiRegistrar registrar;
}
