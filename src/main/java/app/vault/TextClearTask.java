/*
 * Clears text as a Kotlin Function0: mode 0 empties one SecureEditText through its Editable and
 * does nothing when getText() returns null, while any other mode sets every TextView in an
 * ArrayList to the empty string.
 */
package app.vault;

import android.text.Editable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public final class TextClearTask implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final Object target;

    public TextClearTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object item;
        Object obj = this.target;
        switch (mode) {
            case 0:
                // clear() empties the existing Editable in place instead of replacing it.
                Editable editable = ((SecureEditText) obj).getText();
                if (editable != null) {
                    editable.clear();
                    return kotlin.Unit.INSTANCE;
                }
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                return unit;
            default:
                ArrayList views = (ArrayList) obj;
                Iterator it = views.iterator();
                boolean hasNext = it.hasNext();
                while (hasNext) {
                    // An element that is not a TextView throws ClassCastException, after the views
                    // before it have already been cleared.
                    item = it.next();
                    hasNext = it.hasNext();
                    ((TextView) item).setText("");
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
