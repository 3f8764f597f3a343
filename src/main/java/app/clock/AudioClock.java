package app.clock;

/**
 * The microphone's capture generation, also used as its lock: stopMic advances it, and a start
 * requested under an older generation is refused.
 */
public final class AudioClock {
    public long generation;

    public AudioClock(long generation) {
        this.generation = generation;
    }
}
