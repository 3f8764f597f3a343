// Stand-in for androidx.core ActivityRecreator.LifecycleCheckCallbacks.
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class RelaunchLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Activity activity;

    public RelaunchLifecycleCallbacks(Activity activity) {
        this.activity = activity;
    }

    @Override public void onActivityCreated(Activity a, Bundle b) {}
    @Override public void onActivityStarted(Activity a) {}
    @Override public void onActivityResumed(Activity a) {}
    @Override public void onActivityPaused(Activity a) {}
    @Override public void onActivityStopped(Activity a) {}
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
    @Override public void onActivityDestroyed(Activity a) { if (activity == a) activity = null; }
}
