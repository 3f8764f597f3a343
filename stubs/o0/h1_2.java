// Stand-in for CameraX LiveData-like observable (R8 name o0.h1_2): e(observer) removes an observer.
package o0;

import java.util.ArrayList;
import java.util.List;

public class h1_2 {
    public final List<Object> observers = new ArrayList<>();

    public void e(Object observer) {
        observers.remove(observer);
    }
}
