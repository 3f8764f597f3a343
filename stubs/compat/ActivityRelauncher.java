// Stand-in for androidx.core ActivityRecreator's reflective handles (none found here).
package compat;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ActivityRelauncher {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Method relaunchMethod = null;
    public static final Method stopWithThreeParams = null;
    public static final Method stopWithTwoParams = null;
    public static final Field tokenField = null;
    public static final Field mainThreadField = null;

    private ActivityRelauncher() {}
}
