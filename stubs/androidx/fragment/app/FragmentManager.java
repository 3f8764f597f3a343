// Stand-in for androidx.fragment's FragmentManager: fragments by tag, and the saved-state flag.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {
    private final Map<String, Fragment> byTag = new LinkedHashMap<>();
    boolean stateSaved;

    public List<Fragment> getFragments() { return new ArrayList<>(byTag.values()); }

    public Fragment findFragmentByTag(String tag) { return byTag.get(tag); }

    public boolean isStateSaved() { return stateSaved; }

    /** Adds the fragment under its tag at once, as a committed transaction would. */
    public void add(Fragment fragment, String tag) {
        byTag.put(tag, fragment);
        fragment.added = true;
    }

    /** Removes the fragment, as a committed removal would. */
    public void remove(Fragment fragment) {
        fragment.removing = true;
        byTag.values().remove(fragment);
        fragment.added = false;
    }
}
