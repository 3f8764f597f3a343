package app.bridge;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

/** Once a profile's cookies are removed, writes the change to disk at once. */
public final class CookieRemovalCallback implements ValueCallback<Boolean> {
    public final int kind;
    public final CookieManager cookieManager;

    public CookieRemovalCallback(int kind, CookieManager cookieManager) {
        this.kind = kind;
        this.cookieManager = cookieManager;
    }

    @Override
    public void onReceiveValue(Boolean removed) {
        cookieManager.flush();
    }
}
