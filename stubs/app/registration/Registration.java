// Stand-in for a library's registration handle (invented name app.registration.Registration).
package app.registration;

public class Registration {
}
