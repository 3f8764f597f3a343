// Stand-in for androidx.biometric's BiometricFragment (R8 name q.m_2): W(reason) cancels the authentication, n0 its view model.
package q;

public class m_2 extends androidx.fragment.app.Fragment {
    public u_2 n0 = new u_2();

    public void W(int canceledFrom) {
    }
}
