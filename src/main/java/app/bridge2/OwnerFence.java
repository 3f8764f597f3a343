package app.bridge2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

/**
 * The owner fence ties background-notification state to one signed-in owner: stored ids and
 * settings count only while the stored fence equals the caller's.
 */
public final class OwnerFence {
    /**
     * Server notification ids, the keys that may be withdrawn once read elsewhere. Keys made from
     * a message id ("message-…") never appear in the server's unread list, so they are left out.
     */
    public static final Regex idPattern = new Regex("^(?!message-)[A-Za-z0-9][A-Za-z0-9_.:-]{0,127}$");

    private OwnerFence() {}

    /** A null fence never matches a stored one. */
    public static boolean sameOwner(String stored, String fence) {
        return fence != null && Intrinsics.areEqual(stored, fence);
    }
}
