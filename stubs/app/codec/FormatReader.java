// Stand-in for Media3's MediaFormat reading helpers (invented name app.codec.FormatReader).
package app.codec;

import android.media.MediaFormat;

import app.params.CodecParams;

public final class FormatReader {
    private FormatReader() {
    }

    public static float getFloat(MediaFormat format, String key, float defaultValue) {
        return format.containsKey(key) ? format.getFloat(key) : defaultValue;
    }

    public static CodecParams readParams(MediaFormat format) {
        return new CodecParams(format.getString(MediaFormat.KEY_MIME));
    }
}
