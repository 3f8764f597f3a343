// Stand-in for androidx.webkit's WebView provider glue (WebViewGlueCommunicator and WebViewProviderAdapter, under the name the app uses): what the installed WebView APK offers beyond the framework: multiple profiles, kept in the run's memory.
// The phone's WebView offers multiple profiles, as current WebViews do: it declares MULTI_PROFILE
// and keeps named profiles in the run's memory. Its store gets or creates, finds, lists and
// deletes them; Default is always there and is never deleted, and a profile in use by a live
// WebView can't be deleted. Each WebView's boundary holds its profile (Default at first) and its
// client; each profile answers its name and the framework's cookie, storage and geolocation
// instances (the run has no WebView provider to hand out the framework's geolocation instance, so
// the framework's own base one, as Robolectric gives its WebStorage).
package app.webcompat;

import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;

public final class WebViewProviders {
    private static final Store STORE = new Store();
    private static final GeolocationPermissions GEOLOCATION = new GeolocationPermissions();
    /** Weakly keyed, so a WebView that is gone no longer holds its profile. */
    private static final Map<WebView, WebViewProviders> PROVIDERS = new WeakHashMap<>();

    public final Boundary boundary;

    private WebViewProviders(Boundary boundary) {
        this.boundary = boundary;
    }

    /** The support-library features the installed WebView declares. */
    public static Set<String> features() {
        return Collections.singleton("MULTI_PROFILE");
    }

    public static WebViewProviders get(WebView webView) {
        synchronized (STORE) {
            return PROVIDERS.computeIfAbsent(webView, v -> new WebViewProviders(new Boundary(v)));
        }
    }

    public static Object profileStore() {
        return STORE;
    }

    /** The provider boundary of one WebView. */
    public static final class Boundary {
        private final WeakReference<WebView> webView;
        private String profile = "Default";

        Boundary(WebView webView) {
            this.webView = new WeakReference<>(webView);
        }

        public void setProfile(String name) {
            synchronized (STORE) {
                STORE.getOrCreateProfile(name);
                profile = name;
            }
        }

        public InvocationHandler getProfile() {
            return STORE.getOrCreateProfile(profile);
        }

        public WebViewClient getWebViewClient() {
            WebView view = webView.get();
            return view != null ? view.getWebViewClient() : null;
        }
    }

    /** The profiles, by name. */
    private static final class Store implements ProfileStoreBoundaryInterface {
        private final Map<String, InvocationHandler> profiles = new LinkedHashMap<>();

        Store() {
            getOrCreateProfile("Default");
        }

        @Override
        public synchronized InvocationHandler getOrCreateProfile(String name) {
            return profiles.computeIfAbsent(name, WebViewProviders::profile);
        }

        @Override
        public synchronized InvocationHandler getProfile(String name) {
            return profiles.get(name);
        }

        @Override
        public synchronized List<String> getAllProfileNames() {
            return new ArrayList<>(profiles.keySet());
        }

        @Override
        public synchronized boolean deleteProfile(String name) {
            if (name.equals("Default")) {
                throw new IllegalStateException("The default profile can't be deleted");
            }
            for (WebViewProviders provider : PROVIDERS.values()) {
                if (name.equals(provider.boundary.profile)) {
                    throw new IllegalStateException("The profile " + name + " is in use by a WebView");
                }
            }
            return profiles.remove(name) != null;
        }
    }

    /** A profile's boundary: its name and the framework's cookie, storage and geolocation instances. */
    private static InvocationHandler profile(String name) {
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "getName": return name;
                case "getCookieManager": return CookieManager.getInstance();
                case "getWebStorage": return WebStorage.getInstance();
                case "getGeoLocationPermissions": return GEOLOCATION;
                default: throw new UnsupportedOperationException(method.getName());
            }
        };
    }
}
