// Stand-in for Media3 session playback command.
package sessions;

public abstract class PlaybackCommandTask {
    public abstract void run();

    public static void execute(PlaybackCommandTask task) {
        task.run();
    }
}
