// Stand-in for a pigeon proxy API's registrar as the code reaches it: manager is its instance manager.
package app.bridge;

public class RegistrarHolder {
    public Object manager;
}
