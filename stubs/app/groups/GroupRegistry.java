// Stand-in for an MLS cipher-suite registry (invented name app.groups.GroupRegistry): select gives the first desired entry the group supports, or null.
package app.groups;

import app.device.GroupLookup;

import java.util.Collection;
import java.util.List;

public final class GroupRegistry {
    public static final GroupLookup DEFAULT = new GroupLookup();

    private GroupRegistry() {
    }

    public static Object select(Object group, List desired) {
        if (group instanceof Collection) {
            for (Object d : desired) {
                if (((Collection) group).contains(d)) {
                    return d;
                }
            }
        }
        return null;
    }
}
