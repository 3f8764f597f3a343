// Stand-in for Play services' GoogleApi.Settings (invented name clients.ClientSettings).
package clients;

public class ClientSettings {
}
