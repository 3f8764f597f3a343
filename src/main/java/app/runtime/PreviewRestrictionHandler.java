/*
 * Answers Flutter method-channel calls in one of two ways, chosen by variant. Variant 0 hands
 * every call and its result to BrowserGuard.handleCall along with the engine. Any other variant
 * answers only "restrict": it finds the WebView for view_id through the webview_flutter external
 * API and turns off file and content access, popups, geolocation and mixed content. On that path
 * each call gets one reply: success(true), a single error code, or notImplemented.
 */
package app.runtime;

import android.webkit.WebView;

import android.webkit.WebSettings;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.WebViewFlutterAndroidExternalApi;
import kotlin.jvm.internal.Intrinsics;

public final class PreviewRestrictionHandler implements MethodChannel.MethodCallHandler {

    /**
     * Only 0 is treated specially; every other value selects the restrict behaviour.
     */
    public final int variant;

    public final FlutterEngine registrar;


    public PreviewRestrictionHandler(FlutterEngine binding, int i) {
        this.variant = i;
        this.registrar = binding;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result methodResult) {
        switch (this.variant) {
            case 0:
                BrowserGuard.handleCall(this.registrar, call, methodResult);
                return;
            default:
                FlutterEngine registrar = this.registrar;
                MethodChannel.Result result = methodResult;
                // A null call throws NullPointerException here, outside the try, so no reply is
                // sent.
                call.getClass();

                // Any other method name is answered with notImplemented and nothing else happens.
                if (!Intrinsics.areEqual(call.method, "restrict"))
                {
                    result.notImplemented();
                    return;
                }

                try
                {
                    // The id must be a Number; any other type throws ClassCastException inside the
                    // try and gets the same error reply as a missing id.
                    Object serialArgument = call.argument("view_id");
                    if (serialArgument == null)
                        throw new IllegalArgumentException("Missing view id");

                    long viewId = ((Number) serialArgument).longValue();
                    WebView webView = WebViewFlutterAndroidExternalApi.getWebView(registrar, viewId);
                    if (webView == null)
                        throw new IllegalArgumentException("WebView is unavailable");

                    restrict(webView);
                    result.success(Boolean.TRUE);
                }
                catch (Exception e)
                {
                    // Every failure maps to this one code and message, and the exception is
                    // dropped, so the Dart side cannot tell which step failed.
                    result.error("preview_restriction_failed", "The local preview could not be restricted.", null);
                }
                return;
        }
    }

    /**
     * Locks a local preview down to what its page needs: no file or content access, no popups or
     * new windows, no location, no mixed content.
     */
    private static void restrict(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        settings.setGeolocationEnabled(false);
        // MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
}
