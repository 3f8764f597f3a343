// Stand-in for androidx.biometric's AuthenticationCallbackProvider (R8 name q.r).
package q;

public class r {
}
