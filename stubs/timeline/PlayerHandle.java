// Stand-in for Media3's Player (invented name timeline.PlayerHandle).
package timeline;

public interface PlayerHandle {
}
