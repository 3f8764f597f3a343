// Stand-in for androidx.credentials' Play services HiddenActivity: the invisible activity that hosts a Play services sign-in or FIDO request.
package androidx.credentials.playservices;

import android.app.Activity;

public class HiddenActivity extends Activity {
    // A static field that R8 left read before each merged responder call.
    public static int u;
}
