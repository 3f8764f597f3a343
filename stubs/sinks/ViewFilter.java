// Stand-in for a view-type matcher (a view matches when it is an instance of one of the given classes).
package sinks;

import android.view.View;

public interface ViewFilter {
    boolean isViewOfAnyType(View view);
}
