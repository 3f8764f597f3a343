// Stand-in for androidx.datastore Preferences.Key (R8 name z2.d_2): a = the key name.
package z2;

public class d_2 {
    public final String a;

    public d_2(String name) {
        this.a = name;
    }
}
