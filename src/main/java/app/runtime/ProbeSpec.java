package app.runtime;

import java.util.List;

/** What a native probe runs: an executable of the native library directory, its arguments, how long it may take, and the output line that proves success. */
public final class ProbeSpec {
    public final String executable;
    public final List<String> arguments;
    public final long timeoutMs;
    public final String requiredOutput;

    public ProbeSpec(String executable, List<String> arguments, long timeoutMs, String requiredOutput) {
        this.executable = executable;
        this.arguments = arguments;
        this.timeoutMs = timeoutMs;
        this.requiredOutput = requiredOutput;
    }
}
