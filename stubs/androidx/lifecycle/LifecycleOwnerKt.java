// Stand-in for androidx.lifecycle's lifecycleScope extension: one scope per activity (SupervisorJob + Dispatchers.Main.immediate), cancelled when the activity is destroyed.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.WeakHashMap;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class LifecycleOwnerKt {
    private static final WeakHashMap<Activity, LifecycleCoroutineScope> SCOPES = new WeakHashMap<>();

    private LifecycleOwnerKt() {}

    public static synchronized LifecycleCoroutineScope getLifecycleScope(Activity owner) {
        LifecycleCoroutineScope scope = SCOPES.get(owner);
        if (scope != null) return scope;
        LifecycleCoroutineScope created = new LifecycleCoroutineScope(
            SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain().getImmediate()));
        SCOPES.put(owner, created);
        owner.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (LifecycleOwnerKt.class) {
                    SCOPES.remove(activity);
                }
                CoroutineScopeKt.cancel(created, null);
            }
        });
        return created;
    }
}
