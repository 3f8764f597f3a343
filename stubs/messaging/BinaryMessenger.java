// Stand-in for the Flutter embedding's BinaryMessenger as DartExecutor's inner messenger implements it (byte-buffer messages and task queues).
package messaging;

import concurrent.WorkQueue;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    WorkQueue makeTaskQueue(QueueOptions options);

    void send(String channel, ByteBuffer message);

    void send(String channel, ByteBuffer message, ReplyCallback callback);

    void setMessageHandler(String channel, MessageHandler handler);

    void setMessageHandler(String channel, MessageHandler handler, WorkQueue queue);
}
