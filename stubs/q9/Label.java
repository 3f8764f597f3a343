// Stand-in for an unidentified library label (q9.Label) holding a name.
package q9;

public class Label {
    public final String name;

    public Label(String name) {
        this.name = name;
    }
}
