// Stand-in for androidx.credentials' Play services HiddenActivity: the invisible activity that
// hosts a Play services sign-in or FIDO request.
package androidx.credentials.playservices;

import android.app.Activity;

public class HiddenActivity extends Activity {
}
