package app.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PopupWebViewClient extends WebViewClient {
    public final PopupChromeClient chromeClient;

    public PopupWebViewClient(PopupChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A popup never loads pages itself. Each URL it opens goes to activity.webview, and true stops
        // the popup from loading it.
        this.chromeClient.activity.webview.loadUrl(request.getUrl().toString());
        return true;
    }
}
