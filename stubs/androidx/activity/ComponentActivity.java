// Stand-in for androidx.activity's ComponentActivity: a platform Activity with an activity result registry.
package androidx.activity;

import android.app.Activity;

import androidx.activity.result.ActivityResultRegistry;

public class ComponentActivity extends Activity {
    private final ActivityResultRegistry registry = new ActivityResultRegistry(this);

    public final ActivityResultRegistry getActivityResultRegistry() { return registry; }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!registry.dispatchPermissionResult(requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
