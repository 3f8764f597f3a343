// Stand-in for appcompat's Toolbar: s its menu view.
package androidx.appcompat.widget;

public class Toolbar {
    public ActionMenuView s;
}
