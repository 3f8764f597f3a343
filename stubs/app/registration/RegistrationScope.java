// Stand-in for a library's registration scope (invented name app.registration.RegistrationScope).
package app.registration;

public class RegistrationScope {
}
