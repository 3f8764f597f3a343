package app.logbuffer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The last lines of a child process's output, oldest dropped first. */
public final class LogBuffer {
    public final int capacity;
    private final ArrayDeque<String> lines = new ArrayDeque<>();

    /** The second argument is the callers' defaults mask and chooses nothing. */
    public LogBuffer(int capacity, int defaults) {
        this.capacity = capacity;
    }

    public synchronized void append(String line) {
        lines.addLast(line);
        while (lines.size() > capacity) {
            lines.removeFirst();
        }
    }

    /** Up to n of the newest lines, oldest first. */
    public synchronized List<String> tail(int n) {
        ArrayList<String> result = new ArrayList<>(lines);
        return new ArrayList<>(result.subList(Math.max(0, result.size() - n), result.size()));
    }
}
