// Stand-in for Flutter's MessageCodec as the pigeon code names it (invented name messaging.CodecHandle).
package messaging;

public interface CodecHandle {
}
