// Stand-in for a webview_flutter_android pigeon proxy API (its registrar).
package app.bridge;

import player.ProxyApiRegistrar;

public class SecureStorage {
    public final ProxyApiRegistrar registrar;
    public RegistrarHolder holder;

    public SecureStorage(ProxyApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
