// Stand-in for Flutter's EventChannel.EventSink as a plugin's stream handler holds it.
package messaging;

public interface EventReceiver {
}
