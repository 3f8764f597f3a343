// Stand-in for Flutter's EventChannel.EventSink as a plugin names it (invented name messaging.DataSink).
package messaging;

public interface DataSink {
    void emit(String code, Object message, Object details);
}
