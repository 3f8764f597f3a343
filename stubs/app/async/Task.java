// Stand-in for kotlinx.coroutines' Deferred as the merged library code names it (invented name app.async.Task).
package app.async;

public interface Task {
    Object getCompletedValue();
}
