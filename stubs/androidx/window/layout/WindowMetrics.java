// Stand-in for androidx.window.layout.WindowMetrics (androidx.window): a window's bounds and insets.
package androidx.window.layout;

import androidx.core.view.WindowInsetsCompat;
import androidx.window.core.Bounds;

public final class WindowMetrics {
    private final Bounds bounds;
    private final WindowInsetsCompat insets;

    public WindowMetrics(Bounds bounds, WindowInsetsCompat insets) {
        this.bounds = bounds;
        this.insets = insets;
    }

}
