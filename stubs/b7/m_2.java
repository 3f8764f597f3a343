// Stand-in for an error notifier of an unidentified plugin (R8 name b7.m_2): t_3 = its method channel, or null.
package b7;

public class m_2 {
    public io.flutter.plugin.common.MethodChannel t_3;
}
