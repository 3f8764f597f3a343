// Stand-in for a Play services request parcelable sent to a remote service.
package options;

public class Request {
}
