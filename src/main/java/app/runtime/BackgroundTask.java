package app.runtime;

import org.json.JSONObject;

/**
 * The checker page's result (a JSON string), handled on the main thread for the check that is
 * still current: it ends the check. (The page's ready call starts the check through the
 * DispatchTask default case.) kind only tags the caller.
 */
public final class BackgroundTask implements Runnable {
    public final SpriteCheckController host;
    public final WebCheck check;
    public final String message;
    public final int kind;

    public BackgroundTask(SpriteCheckController host, WebCheck check, String message, int kind) {
        this.host = host;
        this.check = check;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (check.finished || host.activeJob.current != check) {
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
