// Stand-in for the callback of a pigeon Dart-side call (the reply list of pigeon_newInstance).
package routing;

public interface Router {
    void replyNewInstance(Object reply);
}
