// Stand-in for CameraX's observable state value (invented name observable.StateValue).
package observable;

public class StateValue {
}
