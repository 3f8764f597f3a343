package app.logfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Appends a child process's output to its log file. Write failures are dropped: the log is an aid
 * and never stops the process it records.
 */
public final class LogWriter {
    public final File file;
    private Writer writer;

    public LogWriter(File file) {
        this.file = file;
    }

    private Writer open() throws IOException {
        if (writer == null) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
        }
        return writer;
    }

    public synchronized void write(String line) {
        try {
            open().write(line + "\n");
            writer.flush();
        } catch (IOException ignored) {
        }
    }

    public synchronized void writeLine(String line) {
        write(line);
    }

    public synchronized void close() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException ignored) {
        }
        writer = null;
    }
}
