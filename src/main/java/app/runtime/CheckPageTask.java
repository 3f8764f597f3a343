package app.runtime;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * What the checker page reports, handled on the main thread for the check that is still
 * current: kind 0, the page is ready, so the source is handed to it; kind 1, the page's result
 * (a JSON string) ends the check.
 */
public final class CheckPageTask implements Runnable {
    public final SpriteCheckController host;
    public final WebCheck check;
    public final String message;
    public final WebView webView;
    public final int kind;

    public CheckPageTask(SpriteCheckController host, WebCheck check, String message, WebView webView, int kind) {
        this.host = host;
        this.check = check;
        this.message = message;
        this.webView = webView;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (check.finished || host.activeJob.current != check) {
            return;
        }
        if (kind == 0) {
            String request;
            try {
                request = new JSONObject().put("jobId", check.jobId).put("path", check.path)
                        .put("source", check.source).toString();
            } catch (Exception e) {
                host.stopSpriteCheck(check, SpriteCheckController.errorJson("invalid_input"));
                return;
            }
            webView.evaluateJavascript("window.spriteCheckRun(" + request + ")", null);
            return;
        }
        String result;
        try {
            // Only a JSON object is a result; anything else from the page is an error.
            result = new JSONObject(message).toString();
        } catch (Exception e) {
            result = SpriteCheckController.errorJson("checker_bad_result");
        }
        host.stopSpriteCheck(check, result);
    }
}
