// Stand-in for CameraX's SequentialExecutor (invented name executors.SerialExecutor).
package executors;

public class SerialExecutor implements java.util.concurrent.Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
