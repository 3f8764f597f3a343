package app.runtime;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callbacks of one server launch. Kind 0 turns a /proc/pid/maps line into the file name of the
 * shared library it maps, or null; kinds 1 to 3 are the observer installers' cancellation checks.
 */
public final class ServerCallback implements Function1 {
    public final LlamaServerProcess server;
    public final int kind;

    public ServerCallback(LlamaServerProcess server, int kind) {
        this.server = server;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object argument) {
        if (kind == 0) {
            String line = (String) argument;
            int slash = line.lastIndexOf('/');
            if (slash < 0 || !line.endsWith(".so") && !line.contains(".so.")) {
                return null;
            }
            return line.substring(slash + 1).trim();
        }
        server.abortIfStopping();
        return Unit.INSTANCE;
    }
}
