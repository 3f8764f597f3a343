package app.runtime;

/**
 * Answers the system's trim-memory call off the main thread: idle engines are unloaded when the
 * level is an aggressive one or free memory is low.
 */
public final class TrimMemoryTask implements Runnable {
    public final int level;
    public final boolean aggressive;

    public TrimMemoryTask(int level, boolean aggressive) {
        this.level = level;
        this.aggressive = aggressive;
    }

    @Override
    public void run() {
        if (aggressive) {
            SpriteRuntime2.onMemoryPressure(level);
        } else if (SpriteRuntime2.isMemoryLow()) {
            SpriteRuntime2.onMemoryPressure(-1);
        }
    }
}
