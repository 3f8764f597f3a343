// Stand-in for the microphone permission result callback (R8 name f1.v0_2): once the answer comes it unregisters the launcher held in launcherRef and runs onResult on the activity's side.
package f1;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

public class v0_2 implements ActivityResultCallback<Boolean> {
    public final kotlin.jvm.internal.Ref.ObjectRef launcherRef;
    public final kotlin.jvm.functions.Function0 onResult;
    public final Object activity;

    public v0_2(kotlin.jvm.internal.Ref.ObjectRef launcherRef, kotlin.jvm.functions.Function0 onResult, Object activity) {
        this.launcherRef = launcherRef;
        this.onResult = onResult;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        Object launcher = launcherRef.element;
        if (launcher != null) {
            ((ActivityResultLauncher) launcher).unregister();
        }
        onResult.invoke();
    }
}
