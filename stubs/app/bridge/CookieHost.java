// Stand-in for webview_flutter_android's CookieManager proxy API (its registrar).
package app.bridge;

import player.ProxyApiRegistrar;

public class CookieHost {
    public final ProxyApiRegistrar registrar;

    public CookieHost(ProxyApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
