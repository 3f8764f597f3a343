// Stand-in for androidx.fragment's Fragment: only the members this app calls.
package androidx.fragment.app;

import android.os.Bundle;

public class Fragment {
    private Bundle arguments;
    boolean added;
    boolean removing;

    public Bundle getArguments() { return arguments; }

    public void setArguments(Bundle args) { arguments = args; }

    public final boolean isAdded() { return added; }

    public final boolean isRemoving() { return removing; }
}
