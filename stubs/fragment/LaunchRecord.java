// Stand-in for androidx.fragment's FragmentManager.LaunchedFragmentInfo.
package fragment;

public class LaunchRecord {
    public final String who;
    public final int requestCode;

    public LaunchRecord(String who, int requestCode) {
        this.who = who;
        this.requestCode = requestCode;
    }
}
