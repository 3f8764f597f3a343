// Stand-in for Flutter's BasicMessageChannel.Reply as pigeon's message handlers answer through it.
package messaging;

public interface Reply {
    void send(Object reply);
}
