// Stand-in for Play services' BaseGmsClient: the connected service interface.
package client;

public class BaseClient {
    public Object service;

    public Object getService() {
        return service;
    }
}
