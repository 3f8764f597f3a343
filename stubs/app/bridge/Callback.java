// Stand-in for a camera_android_camerax pigeon_newInstance completion callback.
package app.bridge;

public interface Callback {
    /** result is a kotlin.Result value: Unit, or a failure made by ResultKt.createFailure. */
    void deliver(Object result);
}
