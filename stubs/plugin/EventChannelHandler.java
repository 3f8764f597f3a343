// Stand-in for a Flutter plugin's event-channel stream handler (invented name plugin.EventChannelHandler).
package plugin;

public class EventChannelHandler {
    public messaging.DataSink sink;
}
