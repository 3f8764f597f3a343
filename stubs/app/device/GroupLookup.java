// Stand-in for a lookup of supported groups (invented name app.device.GroupLookup).
package app.device;

public class GroupLookup {
}
