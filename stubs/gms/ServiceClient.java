// Stand-in for a Play services client of one remote service.
package gms;

import client.BaseClient;

public class ServiceClient extends BaseClient {
}
