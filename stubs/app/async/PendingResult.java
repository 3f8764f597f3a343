// Stand-in for Play services' Task as a coroutine bridge reads it (invented name app.async.PendingResult).
package app.async;

public interface PendingResult {
    Object getResult();
}
