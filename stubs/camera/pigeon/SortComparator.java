// Stand-in for camera_android_camerax's event forwarding helper.
package camera.pigeon;

public final class SortComparator {
    private SortComparator() {}

    public static void sort(SecureStorage storage, d9.d_2 event) {
        storage.lastEvent = event;
    }
}
