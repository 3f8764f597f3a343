// Stand-in for androidx.webkit.WebViewFeature: whether a feature works on this device, from the framework level or the features the installed WebView declares.
package androidx.webkit;

import app.webfeature.Features;

public final class WebViewFeature {
    public static final String MULTI_PROFILE = "MULTI_PROFILE";
    public static final String GET_WEB_VIEW_CLIENT = "GET_WEB_VIEW_CLIENT";

    private WebViewFeature() {}

    public static boolean isFeatureSupported(String feature) {
        switch (feature) {
            case MULTI_PROFILE:
                return Features.MULTI_PROFILE.supportedByWebView();
            case GET_WEB_VIEW_CLIENT:
                return Features.GET_WEB_VIEW_CLIENT.supportedByFramework() || Features.GET_WEB_VIEW_CLIENT.supportedByWebView();
            default:
                return false;
        }
    }
}
