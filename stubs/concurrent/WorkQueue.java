// Stand-in for Flutter's BinaryMessenger.TaskQueue.
package concurrent;

public interface WorkQueue {
}
