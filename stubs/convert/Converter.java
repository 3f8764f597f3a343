// Stand-in for androidx.arch.core's Function (one value to another).
package convert;

public interface Converter {
    Object apply(Object input);
}
