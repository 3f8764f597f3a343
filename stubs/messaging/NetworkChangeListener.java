// Stand-in for a Flutter plugin's event stream handler: a sink attached on listen, dropped on cancel.
package messaging;

public interface NetworkChangeListener {
    void attachSink(EventReceiver sink);

    void onCancel();
}
