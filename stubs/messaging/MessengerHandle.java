// Stand-in for Flutter's BinaryMessenger as the pigeon code names it (invented name messaging.MessengerHandle).
package messaging;

public interface MessengerHandle {
}
