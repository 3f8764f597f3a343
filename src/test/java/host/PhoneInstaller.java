package host;

import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's package installer where the start needs more than Robolectric's, whose commit sends
 * the status receiver at once with no status: a committed session waits, with its receiver, for
 * the phone to report its statuses (RunningApp.turn).
 */
@Implements(PackageInstaller.Session.class)
public class PhoneInstaller extends ShadowPackageInstaller.ShadowSession {
    /** The committed sessions not yet reported on, by session id. */
    public static final Map<Integer, IntentSender> committed = new LinkedHashMap<>();

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        synchronized (committed) {
            committed.put(ReflectionHelpers.getField(this, "sessionId"), statusReceiver);
        }
    }
}
