// Stand-in for androidx.biometric's BiometricViewModel (R8 name q.u_2): c the lazily made authentication callback provider.
package q;

public class u_2 {
    public r c;
}
