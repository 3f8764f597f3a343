// Stand-in for Play services' Api.ApiOptions (invented name clients.ApiOptions): no options.
package clients;

public class ApiOptions {
}
