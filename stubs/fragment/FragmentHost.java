// Stand-in for androidx.fragment's FragmentManager: launched-for-result records and the fragment store.
package fragment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class FragmentHost {
    public final ArrayDeque<LaunchRecord> launchedFragments = new ArrayDeque<>();
    public final Store store = new Store();

    /** Stand-in for FragmentStore: fragments found by their who id. */
    public static class Store {
        public final List<FragmentItem> fragments = new ArrayList<>();

        public FragmentItem findByWho(String who) {
            for (FragmentItem item : fragments) {
                if (who.equals(item.who)) {
                    return item;
                }
            }
            return null;
        }
    }
}
