package app.imaging;

import android.content.Context;

/** The application context handed out by StatusSupplier kind 0. */
public final class ContextComponent {
    public final Context context;

    public ContextComponent(Context context) {
        this.context = context.getApplicationContext();
    }
}
