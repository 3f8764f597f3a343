// Stand-in for Media3 Util's device description.
package mediautil;

public final class PlatformInfo {
    public static final String deviceInfo = android.os.Build.DEVICE + ", " + android.os.Build.MODEL + ", "
        + android.os.Build.MANUFACTURER + ", " + android.os.Build.VERSION.SDK_INT;

    private PlatformInfo() {}
}
