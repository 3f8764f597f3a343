// Stand-in for an unidentified library's defaults (y.Defaults) passed to the session factory.
package y;

public class Defaults {
}
