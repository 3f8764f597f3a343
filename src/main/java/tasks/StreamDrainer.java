package tasks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a child process's standard output to its end into a StringBuilder, so that the child
 * never blocks on a full pipe. Kind 11 is the OpenCL probe's drainer.
 */
public final class StreamDrainer implements Runnable {
    public final int kind;
    public final Process process;
    public final StringBuilder output;

    public StreamDrainer(int kind, Process process, StringBuilder output) {
        this.kind = kind;
        this.process = process;
        this.output = output;
    }

    @Override
    public void run() {
        char[] buffer = new char[4096];
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                // Another thread reads the builder after join, so appends are locked.
                synchronized (output) {
                    output.append(buffer, 0, read);
                }
            }
        } catch (Exception ignored) {
            // A closed or failing stream ends the capture.
        }
    }
}
