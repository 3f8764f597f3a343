// Stand-in for a library loader of a value by id.
package task;

public interface Loader {
    Object load(Long id);
}
