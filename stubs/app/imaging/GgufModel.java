// Stand-in for CameraX ImageInfo (named GgufModel by the code).
package app.imaging;

public interface GgufModel {
}
