// Stand-in for the Flutter engine's DartExecutor.
// No Dart runs: it holds the in-process
// messenger on which the app registers its channels.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    /** Where calls towards Dart go; the host program sets it. */
    public static volatile DartListener dartListener;

    private final ConcurrentHashMap<String, Object> handlers = new ConcurrentHashMap<>();
    private DartEntrypoint entrypoint;

    public BinaryMessenger getBinaryMessenger() { return this; }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) { this.entrypoint = entrypoint; }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public Object getMessageHandler(String channel) { return handlers.get(channel); }

    @Override
    public void invokeDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        DartListener listener = dartListener;
        if (listener != null) listener.onCall(channel, method, arguments, result);
        else if (result != null) result.notImplemented();
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }
}
