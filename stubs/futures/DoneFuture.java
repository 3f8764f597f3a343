// Stand-in for Guava's ImmediateFuture: a future that is already done.
package futures;

import async.PendingResult;

public final class DoneFuture implements PendingResult {
    public static final PendingResult VOID = new DoneFuture();
}
