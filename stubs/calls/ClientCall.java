// Stand-in for Play services' RemoteCall: runs a call on the connected client, completing the task source.
package calls;

public interface ClientCall {
    void accept(Object client, Object completionSource);
}
