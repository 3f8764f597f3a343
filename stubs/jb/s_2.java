// Stand-in for shared_preferences_android's preferences-flow collector (R8 name jb.s_2): passes each value on to the downstream collector.
package jb;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public class s_2 implements FlowCollector {
    public final FlowCollector downstream;
    public final z2.d_2 key;
    public final z9.w_2 mapper;

    public s_2(FlowCollector downstream, z2.d_2 key, z9.w_2 mapper) {
        this.downstream = downstream;
        this.key = key;
        this.mapper = mapper;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        return downstream.emit(value, continuation);
    }
}
