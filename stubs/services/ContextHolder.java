// Stand-in for the library context provider that system.util.LazyHolder keeps (the library is not identified; LazyHolder is its only user): it holds the context it was made with.
package services;

import android.content.Context;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
