// Stand-in for the Flutter embedding's BinaryMessenger.
// The Dart side is not here, so messages
// are routed in-process: each channel name holds the handler the app registered on it
// (a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler), and calls the app makes
// towards Dart go to the listener that the host program sets.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers (or, with null, removes) the handler of a channel. */
    void setMessageHandler(String channel, Object handler);

    /** The handler registered on a channel, or null. */
    Object getMessageHandler(String channel);

    /** A method call from the app to Dart. */
    void invokeDart(String channel, String method, Object arguments, MethodChannel.Result result);

    /** Receives the calls that the app makes towards Dart. */
    interface DartListener {
        void onCall(String channel, String method, Object arguments, MethodChannel.Result result);
    }
}
