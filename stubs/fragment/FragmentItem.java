// Stand-in for androidx.fragment's Fragment: receives activity results.
package fragment;

import android.content.Intent;

public class FragmentItem {
    public String who;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
