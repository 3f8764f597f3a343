// Stand-in for a library component that a broadcast notifies (invented name accounts.Account).
package accounts;

public class Account {
    public void onBroadcast() {
    }
}
