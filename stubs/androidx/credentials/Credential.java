// Stand-in for androidx.credentials' Credential: a credential's type and the data it carries.
package androidx.credentials;

import android.os.Bundle;

public abstract class Credential {
    private final Bundle data;

    protected Credential(String type, Bundle data) {
        this.data = data;
    }

    public final Bundle getData() { return data; }
}
