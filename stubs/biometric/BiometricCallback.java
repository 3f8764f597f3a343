// Stand-in for a library's merged lambda class posted on a receiver's executor (invented name biometric.BiometricCallback).
package biometric;

public class BiometricCallback implements Runnable {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    public BiometricCallback(int kind, Object receiver, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public void run() {
    }
}
