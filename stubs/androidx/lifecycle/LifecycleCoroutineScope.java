// Stand-in for androidx.lifecycle's LifecycleCoroutineScope: a supervisor scope on the main thread, cancelled when its activity is destroyed.
package androidx.lifecycle;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class LifecycleCoroutineScope implements CoroutineScope {
    private final CoroutineContext context;

    LifecycleCoroutineScope(CoroutineContext context) {
        this.context = context;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }
}
