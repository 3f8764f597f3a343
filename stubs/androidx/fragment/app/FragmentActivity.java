// Stand-in for androidx.fragment's FragmentActivity: a platform Activity with a fragment manager.
package androidx.fragment.app;

import androidx.activity.ComponentActivity;
import android.os.Bundle;

public class FragmentActivity extends ComponentActivity {
    private final FragmentManager fragments = new FragmentManager();

    public FragmentManager getSupportFragmentManager() { return fragments; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fragments.stateSaved = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        fragments.stateSaved = false;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        fragments.stateSaved = true;
        super.onSaveInstanceState(outState);
    }
}
