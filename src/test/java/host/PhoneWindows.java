package host;

import android.app.PictureInPictureParams;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's window manager where the start needs more than Robolectric's: it keeps the
 * picture-in-picture params an activity last handed it, so that Home can enter picture-in-picture
 * when they ask for auto-enter, as Android does from 12 on.
 */
@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
public class PhoneWindows {
    /** The params the app last set, or null. */
    public static PictureInPictureParams params;

    @Implementation
    protected void setPictureInPictureParams(IBinder token, PictureInPictureParams given) {
        params = given;
    }
}
