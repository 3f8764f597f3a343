// Stand-in for the class whose literal the merged CameraX code sets as a completer's debug tag (invented name app.mls.Builders); nothing else of it is used.
package app.mls;

public final class Builders {
    private Builders() {}
}
