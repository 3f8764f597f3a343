package app.runtime;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Collects the radio's result code for each part of one sent text (-1 is Activity.RESULT_OK), as
 * SmsStatus.deliveryState reads them.
 */
public final class SmsSendWatch extends BroadcastReceiver {
    public static final String ACTION = "com.ellarix.familyai.sprite.SMS_SENT";

    public final Context context;
    public final int id;
    public final int parts;
    public final ArrayList<Integer> codes = new ArrayList<>();
    public final CountDownLatch done;

    public SmsSendWatch(Context context, int id, int parts) {
        this.context = context.getApplicationContext();
        this.id = id;
        this.parts = parts;
        this.done = new CountDownLatch(parts);
        IntentFilter filter = new IntentFilter(ACTION + "." + id);
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, filter);
        }
    }

    public ArrayList<PendingIntent> sentIntents() {
        ArrayList<PendingIntent> intents = new ArrayList<>();
        for (int part = 0; part < parts; part++) {
            Intent intent = new Intent(ACTION + "." + id).setPackage(context.getPackageName()).putExtra("part", part);
            intents.add(PendingIntent.getBroadcast(context, id * 64 + part, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return intents;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (codes) {
            codes.add(getResultCode());
        }
        done.countDown();
    }

    /** True once every part was reported within timeoutMs. */
    public boolean await(long timeoutMs) throws InterruptedException {
        return done.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public List<Integer> codes() {
        synchronized (codes) {
            return new ArrayList<>(codes);
        }
    }

    public void close() {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // Already unregistered.
        }
    }
}
