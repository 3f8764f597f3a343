package proc;

/** Reads a process's CPU time from the text of its /proc/<pid>/stat. */
public final class ProcStat {
    private ProcStat() {}

    /**
     * utime plus stime (fields 14 and 15, in clock ticks) in milliseconds. The command name (field
     * 2) is in parentheses and may hold spaces, so fields are counted after its closing one.
     */
    public static Long cpuTimeMs(long ticksPerSecond, String stat) {
        int close = stat.lastIndexOf(')');
        if (close < 0 || ticksPerSecond <= 0) {
            return null;
        }
        String[] fields = stat.substring(close + 1).trim().split("\\s+");
        // fields[0] is field 3 (state), so utime is fields[11] and stime fields[12].
        if (fields.length < 13) {
            return null;
        }
        long ticks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        return ticks * 1000L / ticksPerSecond;
    }
}
