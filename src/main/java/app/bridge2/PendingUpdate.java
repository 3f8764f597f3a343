package app.bridge2;

import io.flutter.plugin.common.MethodChannel;

import java.net.URL;

/** An installApkFromUrl request parked until the install permission is granted. */
public final class PendingUpdate {
    public final URL url;
    public final String hash;
    public final long size;
    public final String expectedPackage;
    public final MethodChannel.Result result;

    public PendingUpdate(URL url, String hash, long size, String expectedPackage, MethodChannel.Result result) {
        this.url = url;
        this.hash = hash;
        this.size = size;
        this.expectedPackage = expectedPackage;
        this.result = result;
    }
}
