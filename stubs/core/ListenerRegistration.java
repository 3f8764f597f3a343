// Stand-in for CameraX's Observable.Observer (invented name core.ListenerRegistration).
package core;

public class ListenerRegistration {
}
