// Stand-in for androidx.core's Supplier as CameraX uses it (invented name util.ConfigSupplier).
package util;

public interface ConfigSupplier {
    Object get();
}
