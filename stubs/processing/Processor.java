// Stand-in for a library frame processor.
package processing;

import buffer.Frame;

public interface Processor {
    void process(Frame frame);
}
