// Stand-in for a Play services AIDL service proxy.
package gms;

public class ServiceProxy extends BaseProxy {
}
