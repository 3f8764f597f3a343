// Stand-in for androidx.activity.result.ActivityResultRegistry: permission requests go through Activity.requestPermissions and come back through ComponentActivity.onRequestPermissionsResult.
package androidx.activity.result;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.HashMap;
import java.util.Map;

public class ActivityResultRegistry {
    private final Activity activity;
    private final Map<Integer, ActivityResultCallback<Boolean>> pending = new HashMap<>();
    private int nextCode = 0x1000;

    public ActivityResultRegistry(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public final <I, O> ActivityResultLauncher<I> register(
            String key, ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        if (contract instanceof ActivityResultContracts.RequestMultiplePermissions) {
            return (ActivityResultLauncher<I>) registerMultiple((ActivityResultCallback<Map<String, Boolean>>) callback);
        }
        if (!(contract instanceof ActivityResultContracts.RequestPermission)) {
            throw new UnsupportedOperationException("contract not supported: " + contract);
        }
        ActivityResultCallback<Boolean> permissionCallback = (ActivityResultCallback<Boolean>) callback;
        int code = nextCode++;
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                String permission = (String) input;
                if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    permissionCallback.onActivityResult(true);
                    return;
                }
                pending.put(code, permissionCallback);
                activity.requestPermissions(new String[] {permission}, code);
            }

            @Override
            public void unregister() {
                pending.remove(code);
            }
        };
    }

    private final Map<Integer, ActivityResultCallback<Map<String, Boolean>>> pendingMultiple = new HashMap<>();
    private final Map<Integer, String[]> pendingPermissions = new HashMap<>();

    private ActivityResultLauncher<String[]> registerMultiple(ActivityResultCallback<Map<String, Boolean>> callback) {
        int code = nextCode++;
        return new ActivityResultLauncher<String[]>() {
            @Override
            public void launch(String[] permissions) {
                pendingMultiple.put(code, callback);
                pendingPermissions.put(code, permissions);
                activity.requestPermissions(permissions, code);
            }

            @Override
            public void unregister() {
                pendingMultiple.remove(code);
                pendingPermissions.remove(code);
            }
        };
    }

    /** Hands a permission result to its launcher's callback; false when no launcher asked. */
    public final boolean dispatchPermissionResult(int requestCode, int[] grantResults) {
        ActivityResultCallback<Map<String, Boolean>> multiple = pendingMultiple.remove(requestCode);
        if (multiple != null) {
            String[] permissions = pendingPermissions.remove(requestCode);
            Map<String, Boolean> results = new java.util.LinkedHashMap<>();
            for (int i = 0; permissions != null && i < permissions.length; i++) {
                results.put(permissions[i], i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            multiple.onActivityResult(results);
            return true;
        }
        ActivityResultCallback<Boolean> callback = pending.remove(requestCode);
        if (callback == null) return false;
        callback.onActivityResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        return true;
    }
}
