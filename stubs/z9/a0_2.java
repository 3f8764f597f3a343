// Stand-in for shared_preferences_android's StringListResult (R8 name z9.a0_2): a = the JSON-encoded value, b = its encoding.
package z9;

public class a0_2 {
    public final String a;
    public final y_2 b;

    public a0_2(String jsonEncodedValue, y_2 type) {
        this.a = jsonEncodedValue;
        this.b = type;
    }
}
