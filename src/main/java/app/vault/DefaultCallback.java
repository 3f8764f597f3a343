package app.vault;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * Kind 24 gives the bytes free for the app on the volume that holds a directory (the derivatives
 * vault's free-space source).
 */
public final class DefaultCallback implements Function1 {
    public final int kind;

    public DefaultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object directory) {
        return Long.valueOf(((File) directory).getUsableSpace());
    }
}
