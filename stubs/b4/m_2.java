// Stand-in for a CameraX component holder (R8 name b4.m_2): as the event pipe, e = the channel events are offered to and f = the queue of pending items; as the factory builder, a..f = context, app component, pipe, provider, config, extras.
package b4;

public class m_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e = kotlinx.coroutines.channels.ChannelKt.Channel(Integer.MAX_VALUE, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
    public Object f = new kotlin.collections.ArrayDeque();
}
