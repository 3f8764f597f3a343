// Stand-in for webview_flutter_android's WebViewFlutterAndroidExternalApi: finds the WebView that the plugin created for a Dart-side identifier on an engine.
// The plugin's instance manager
// is stood in for by a map per engine, which the host fills where the Dart side would create a
// WebView (register).
package io.flutter.plugins.webviewflutter;

import android.webkit.WebView;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class WebViewFlutterAndroidExternalApi {
    private static final Map<FlutterEngine, Map<Long, WebView>> INSTANCES = new WeakHashMap<>();

    private WebViewFlutterAndroidExternalApi() {}

    public static WebView getWebView(FlutterEngine engine, long identifier) {
        synchronized (INSTANCES) {
            Map<Long, WebView> views = INSTANCES.get(engine);
            return views == null ? null : views.get(identifier);
        }
    }

    public static void register(FlutterEngine engine, long identifier, WebView view) {
        synchronized (INSTANCES) {
            INSTANCES.computeIfAbsent(engine, key -> new ConcurrentHashMap<>()).put(identifier, view);
        }
    }

}
