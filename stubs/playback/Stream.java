// Stand-in for a Media3 component that owns an event handler.
package playback;

public class Stream {
    public Object handler;
}
