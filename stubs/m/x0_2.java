// Stand-in for appcompat's DropDownListView (R8 name m.x0_2): E its pending list selector resolver.
package m;

public class x0_2 extends android.widget.ListView {
    public Object E;

    public x0_2(android.content.Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
