// Stand-in for a library's pair of registration parameters (invented name app.params.RegistrationParams).
package app.params;

public class RegistrationParams {
    public Object first;
    public Object second;
}
