// Stand-in for CameraX BufferedAudioStream (R8 name i1.m_2): b = released flag, d = its executor.
package i1;

import java.util.concurrent.atomic.AtomicBoolean;

public class m_2 {
    public final AtomicBoolean b = new AtomicBoolean();
    public java.util.concurrent.Executor d = Runnable::run;
    public boolean closed;
}
