// Stand-in for the Flutter embedding's DartMessenger: channel handlers and outgoing messages.
package engine;

import concurrent.WorkQueue;
import messaging.MessageHandler;
import messaging.QueueOptions;
import messaging.ReplyCallback;

import java.nio.ByteBuffer;

public class MessengerImpl {
    public WorkQueue makeTaskQueue(QueueOptions options) {
        return new WorkQueue() {};
    }

    public void send(String channel, ByteBuffer message, ReplyCallback callback) {
    }

    public void setMessageHandler(String channel, MessageHandler handler, WorkQueue queue) {
    }
}
