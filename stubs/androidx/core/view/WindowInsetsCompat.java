// Stand-in for androidx.core.view.WindowInsetsCompat (androidx.core): wraps the platform insets.
package androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) {
        if (insets == null) throw new NullPointerException("insets");
        return new WindowInsetsCompat(insets);
    }

}
