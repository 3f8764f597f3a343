package app.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Streams a file that the Dart side wrote for one response and deletes it once the WebView has
 * read it and closed the stream.
 */
public final class SpriteFileStream extends FilterInputStream {
    public final File file;

    public SpriteFileStream(File file) {
        super(open(file));
        this.file = file;
    }

    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            file.delete();
        }
    }
}
