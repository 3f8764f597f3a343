// Stand-in for a library's registered completion callback (invented name app.callbacks.RegisteredCallback).
package app.callbacks;

public class RegisteredCallback {
}
