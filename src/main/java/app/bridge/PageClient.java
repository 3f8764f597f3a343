package app.bridge;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.runtime.SpriteCheckController;
import app.runtime.WebCheck;

/**
 * The code checker page's client: it serves the page only from the bundled checker assets
 * (SpriteCheckController.serveAsset), lets the page navigate nowhere, and ends the check when
 * the page itself cannot load.
 */
public final class PageClient extends WebViewClient {
    public final SpriteCheckController controller;
    public final WebCheck check;

    public PageClient(SpriteCheckController controller, WebCheck check) {
        this.controller = controller;
        this.check = check;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return SpriteCheckController.serveAsset(controller, check, request.getUrl().toString(), request.getMethod());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            controller.stopSpriteCheck(check, SpriteCheckController.errorJson("checker_asset_or_runtime_unavailable"));
        }
    }
}
