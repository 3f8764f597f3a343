// Stand-in for androidx.webkit's ApiFeature for a feature the framework has from an API level.
package app.webfeature;

import android.os.Build;

public final class FrameworkFeature extends NoFrameworkFeature {
    public final int sdk;

    public FrameworkFeature(String name, int sdk) {
        super(name);
        this.sdk = sdk;
    }

    @Override
    public boolean supportedByFramework() {
        return Build.VERSION.SDK_INT >= sdk;
    }
}
