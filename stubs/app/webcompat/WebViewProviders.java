// Stand-in for androidx.webkit's WebView provider glue (WebViewGlueCommunicator and WebViewProviderAdapter, under the name the app uses): what the installed WebView APK offers beyond the framework.
// The WebView of the run offers no support-library feature, so the feature
// list is empty and the boundaries are not reachable.
package app.webcompat;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationHandler;
import java.util.Collections;
import java.util.Set;

public final class WebViewProviders {
    public final Boundary boundary;

    private WebViewProviders(Boundary boundary) {
        this.boundary = boundary;
    }

    /** The support-library features the installed WebView declares. */
    public static Set<String> features() {
        return Collections.emptySet();
    }

    public static WebViewProviders get(WebView webView) {
        throw new UnsupportedOperationException("This WebView offers no support library provider");
    }

    public static Object profileStore() {
        throw new UnsupportedOperationException("This WebView offers no profile store");
    }

    /** The provider boundary of one WebView. */
    public interface Boundary {
        void setProfile(String name);

        InvocationHandler getProfile();

        WebViewClient getWebViewClient();
    }
}
