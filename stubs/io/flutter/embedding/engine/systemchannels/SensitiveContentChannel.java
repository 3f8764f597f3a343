// Stand-in for Flutter's SensitiveContentChannel: it keeps the handler that the sensitive-content plugin registers on it (no Dart side calls it here).
package io.flutter.embedding.engine.systemchannels;

public class SensitiveContentChannel {
    private SensitiveContentMethodHandler sensitiveContentMethodHandler;

    public void setSensitiveContentMethodHandler(SensitiveContentMethodHandler handler) {
        this.sensitiveContentMethodHandler = handler;
    }

    /** What a Dart call on the channel reaches: the view's content sensitivity, read or set. */
    public interface SensitiveContentMethodHandler {
        int getSensitivity();

        void setSensitivity(int sensitivity);
    }
}
