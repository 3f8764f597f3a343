// Stand-in for a Media3 parsed manifest.
package manifest;

public class Manifest {
}
