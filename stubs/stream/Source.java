// Stand-in for a CameraX video output source.
package stream;

public interface Source {
}
