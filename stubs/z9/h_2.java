// Stand-in for shared_preferences_android's SharedPreferencesPigeonOptions (R8 name z9.h_2): a = the file name, or null for the default file.
package z9;

public class h_2 {
    public final String a;

    public h_2(String fileName) {
        this.a = fileName;
    }
}
