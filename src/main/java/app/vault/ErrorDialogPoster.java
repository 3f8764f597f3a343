/*
 * Acts as a one-argument Kotlin callback that takes a Throwable, posts a DialogDismissRunnable for
 * the stored dialog to the host's handler, and returns Unit. The kind fixed at construction picks
 * which variant number, from 0 to 4, that runnable receives.
 */
package app.vault;

import kotlin.jvm.functions.Function1;

public final class ErrorDialogPoster implements Function1 {
    /**
     * Selects the branch in invoke. Values 0 to 3 are passed through as the runnable variant, and
     * any other value maps to variant 4.
     */
    public final int kind;
    public final app.vault.SessionHost host;
    public final android.app.AlertDialog dialog;

    public ErrorDialogPoster(app.vault.SessionHost host, android.app.AlertDialog dialog, int kind) {
        this.kind = kind;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                // The cast makes a non-Throwable argument fail with ClassCastException before
                // anything is posted.
                java.lang.Throwable throwable0 = (java.lang.Throwable)obj;
                // Posting through the handler runs the dismissal on the handler's thread rather
                // than on the thread that reported the error.
                this.host.handler.post(new DialogDismissRunnable(this.dialog, 0));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                java.lang.Throwable throwable1 = (java.lang.Throwable)obj;
                this.host.handler.post(new DialogDismissRunnable(this.dialog, 1));
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                java.lang.Throwable throwable2 = (java.lang.Throwable)obj;
                this.host.handler.post(new DialogDismissRunnable(this.dialog, 2));
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                java.lang.Throwable throwable3 = (java.lang.Throwable)obj;
                this.host.handler.post(new DialogDismissRunnable(this.dialog, 3));
                return kotlin.Unit.INSTANCE;
            }
            // Covers every kind outside 0 to 3; for example, both 7 and -1 post variant 4.
            default: {
                java.lang.Throwable throwable4 = (java.lang.Throwable)obj;
                this.host.handler.post(new DialogDismissRunnable(this.dialog, 4));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
