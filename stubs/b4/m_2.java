// Stand-in for a CameraX event pipe (R8 name b4.m_2): e = the channel events are offered to, f = the queue of pending items.
package b4;

public class m_2 {
    public Object e = kotlinx.coroutines.channels.ChannelKt.Channel(Integer.MAX_VALUE, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
    public Object f = new kotlin.collections.ArrayDeque();
}
