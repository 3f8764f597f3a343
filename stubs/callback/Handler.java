// Stand-in for pigeon's BasicMessageChannel.MessageHandler: a message and the reply to send.
package callback;

import messaging.Reply;

public interface Handler {
    void handleChannelCall(Object message, Reply reply);
}
