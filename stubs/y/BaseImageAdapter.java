// Stand-in for an unidentified library adapter (y.BaseImageAdapter) passed to the session factory.
package y;

public class BaseImageAdapter {
}
