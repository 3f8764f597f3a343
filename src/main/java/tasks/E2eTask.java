package tasks;

import android.content.Context;

import app.e2e.E2eBridge;
import app.e2e.ResultDelivery;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Runs one family_ai/e2e call on E2eBridge.executor and posts its answer to the main thread.
 * Kind 8 is the e2e call; a failure is answered as an "e2e" error with the failure's message.
 */
public final class E2eTask implements Runnable {
    public final Context context;
    public final String accountId;
    public final MethodCall call;
    public final Result result;
    public final int kind;

    public E2eTask(Context context, String accountId, MethodCall call, Result result, int kind) {
        this.context = context;
        this.accountId = accountId;
        this.call = call;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        Object answer;
        try {
            answer = E2eBridge.invoke(context, accountId, call);
        } catch (Throwable e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            E2eBridge.mainHandler.post(() -> result.error("e2e", message, null));
            return;
        }
        E2eBridge.mainHandler.post(new ResultDelivery(answer, result));
    }
}
