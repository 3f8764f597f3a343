package com.ellarix.familyai.sprite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.runtime.RuntimeHelpers;
import app.runtime.WakeScheduler;

/**
 * The alarm that sprite/runtime scheduleWake sets: keeps the phone awake for a scheduled run
 * (the same ten minutes scheduledRunAwake takes by default) and starts the runtime service.
 */
public final class ScheduleWakeReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.ellarix.familyai.sprite.SCHEDULE_WAKE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        WakeScheduler.instance.acquireWakeLock(context, 600000L);
        RuntimeHelpers.startRuntimeService(context.getApplicationContext());
    }
}
