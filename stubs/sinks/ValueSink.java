// Stand-in for androidx.core's Consumer.
package sinks;

public interface ValueSink {
    void accept(Object value);
}
