// Stand-in for an unidentified library session factory (y.SessionFactory): create builds a session for an input block.
package y;

import java.util.Map;

public class SessionFactory {
    public SessionFactory(Defaults defaults, BaseImageAdapter adapter, q9.Label label, v.TaskProvider provider,
            app.mls.State state, w.TaskHolder holder, b0.SharedItem item, Object extra1, Object extra2) {
    }

    public Session create(int mode, o0.PcmBlock block, boolean flag, Object extra1, Object extra2, Map first, Map second) {
        return new Session();
    }
}
