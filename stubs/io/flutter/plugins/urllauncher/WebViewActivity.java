// Stand-in for url_launcher's WebViewActivity (io.flutter.plugins.urllauncher): an activity that shows one WebView and loads the "url" extra of its intent into it.
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
    public WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = new WebView(this);
        setContentView(webview);
        String url = getIntent() != null ? getIntent().getStringExtra("url") : null;
        if (url != null) {
            webview.loadUrl(url);
        }
    }
}
