// Stand-in for Flutter's FlutterActivity, as far as the app uses it: a platform Activity whose views are looked up by id.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
