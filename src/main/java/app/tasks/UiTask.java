package app.tasks;

import app.vault.DocumentPicker;
import app.vault.ExecutionRequest;

// Work posted to the UI thread. Kind 2: a cancelled document pick stops being the picker's
// pending request, unless a newer request has taken its place.
public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public UiTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        if (this.kind == 2) {
            DocumentPicker picker = (DocumentPicker) this.target;
            ExecutionRequest request = (ExecutionRequest) this.argument;
            if (picker.pending == request) {
                picker.pending = null;
            }
        }
    }
}
