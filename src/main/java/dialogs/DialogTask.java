package dialogs;

import android.app.AlertDialog;

// Posted when a dialog's wait ends early: clears the dialog's fields through reset, then closes
// it. kind tells the posting sites apart.
public final class DialogTask implements Runnable {
    public final int kind;
    public final kotlin.jvm.functions.Function0 reset;
    public final AlertDialog dialog;

    public DialogTask(int kind, kotlin.jvm.functions.Function0 reset, AlertDialog dialog) {
        this.kind = kind;
        this.reset = reset;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.reset.invoke();
        this.dialog.dismiss();
    }
}
