// Stand-in for the enum ordinal helper of CameraX's merged state switches (invented name app.imaging.StateUtil).
package app.imaging;

public class StateUtil {
    public static int ordinal(Object state) {
        if (state instanceof Enum) {
            return ((Enum) state).ordinal();
        }
        return state instanceof Integer ? (Integer) state : 0;
    }
}
