// Stand-in for a library's registration endpoint key (invented name app.imaging.ImageEndpoint).
package app.imaging;

public class ImageEndpoint {
    public app.registration.Registration register(app.registration.RegistrationScope scope, Object first, Object second) {
        return new app.registration.Registration();
    }
}
