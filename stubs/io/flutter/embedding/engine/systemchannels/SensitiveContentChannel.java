// Stand-in for Flutter's SensitiveContentChannel: it keeps the handler that the sensitive-content plugin registers on it (no Dart side calls it here).
package io.flutter.embedding.engine.systemchannels;

public class SensitiveContentChannel {
    private Object sensitiveContentMethodHandler;

    public void setSensitiveContentMethodHandler(Object handler) {
        this.sensitiveContentMethodHandler = handler;
    }

}
