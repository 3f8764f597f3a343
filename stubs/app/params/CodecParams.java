// Stand-in for Media3's Format (invented name app.params.CodecParams): the sample MIME type.
package app.params;

public class CodecParams {
    public final String mimeType;

    public CodecParams(String mimeType) {
        this.mimeType = mimeType;
    }
}
