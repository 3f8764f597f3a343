// Stand-in for Play services' GoogleApi client.
package gms;

public class ApiClient {
}
