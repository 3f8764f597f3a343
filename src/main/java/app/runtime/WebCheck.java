package app.runtime;

import android.webkit.WebView;

import io.flutter.plugin.common.MethodChannel;

/**
 * One code check: the source to check, the sandboxed page's origin, its WebView once built, and
 * the reply that SpriteCheckController.stopSpriteCheck completes once, with the page's result or
 * an error. The stop task ends a check that runs too long.
 */
public final class WebCheck {
    /** The made-up https origin the checker page is served from (SpriteCheckController.serveAsset). */
    public static final String ORIGIN = "https://sprite-code-check.invalid";

    public final SpriteCheckController controller;
    public final String jobId;
    public final String source;
    public final String path;
    public final MethodChannel.Result callback;
    public final String origin = ORIGIN;
    public volatile WebView webView;
    public volatile boolean finished;
    /** Set once the source has been handed to the page, so it is handed over only once. */
    public volatile boolean started;
    public final Runnable stopTask;

    public WebCheck(SpriteCheckController controller, String jobId, String source, String path, MethodChannel.Result callback) {
        this.controller = controller;
        this.jobId = jobId;
        this.source = source;
        this.path = path;
        this.callback = callback;
        this.stopTask = () -> controller.stopSpriteCheck(this, SpriteCheckController.errorJson("checker_timeout"));
    }
}
