// Stand-in for a library object holding its callback executor (invented name executors.ExecutorHolder).
package executors;

public class ExecutorHolder {
    public Object executor;
}
