// Stand-in for a Media3 Consumer (R8 name o3.f_2).
package o3;

public interface f_2 {
    void accept(Object value);
}
