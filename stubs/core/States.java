// Stand-in for the switch map of CameraX's InternalInitState: states 1 to 5 give indices 0 to 4.
package core;

public final class States {
    private States() {}

    public static int indexOf(int state) {
        return state - 1;
    }
}
