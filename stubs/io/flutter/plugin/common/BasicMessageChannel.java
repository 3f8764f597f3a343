// Stand-in for the Flutter embedding's BasicMessageChannel: send() hands the message to Dart through the in-process messenger (as a call with no method name) and passes Dart's answer, or an error triple [code, message, details], to the reply.
package io.flutter.plugin.common;

import java.util.Arrays;

public class BasicMessageChannel<T> {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message, Reply<T> reply) {
        messenger.invokeDart(name, null, message, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                if (reply != null) {
                    reply.reply((T) result);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                if (reply != null) {
                    reply.reply((T) Arrays.asList(errorCode, errorMessage, errorDetails));
                }
            }

            @Override
            public void notImplemented() {
                if (reply != null) {
                    reply.reply(null);
                }
            }
        });
    }

    public interface Reply<T> {
        void reply(T reply);
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }
}
