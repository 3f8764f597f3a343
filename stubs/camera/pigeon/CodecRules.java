// Stand-in for a camera_android_camerax pigeon_newInstance completion callback.
package camera.pigeon;

public interface CodecRules {
    /** result is a kotlin.Result value: Unit, or a failure made by ResultKt.createFailure. */
    void deliver(Object result);
}
