// Stand-in for androidx.core.os.BundleCompat: a typed getParcelable on every API level.
package androidx.core.os;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

public final class BundleCompat {
    private BundleCompat() {}

    public static <T> T getParcelable(Bundle in, String key, Class<T> clazz) {
        if (Build.VERSION.SDK_INT >= 34) {
            return in.getParcelable(key, clazz);
        }
        Parcelable value = in.getParcelable(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }
}
