// Stand-in for androidx.webkit's ApiFeature.NoFramework: a feature only a WebView APK can offer.
package app.webfeature;

import app.webcompat.WebViewProviders;

public class NoFrameworkFeature {
    public final String name;

    public NoFrameworkFeature(String name) {
        this.name = name;
    }

    public boolean supportedByFramework() {
        return false;
    }

    public boolean supportedByWebView() {
        return WebViewProviders.features().contains(name);
    }
}
