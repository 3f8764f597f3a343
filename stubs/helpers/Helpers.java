// Stand-in for merged library statics: androidx Preconditions.checkState, the webkit boundary cast and CallbackToFutureAdapter.getFuture.
package helpers;

import async.PendingResult;
import flow.FlowSource;
import futures.DoneFuture;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public final class Helpers {
    private Helpers() {}

    public static void checkState(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static Object convert(Class type, InvocationHandler handler) {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler);
    }

    public static PendingResult toFuture(FlowSource resolver) {
        return DoneFuture.VOID;
    }
}
