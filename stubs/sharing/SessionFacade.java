// Stand-in for CameraX's StreamSharingConfig.
package sharing;

import config.CaseConfig;
import config.ImmutableConfig;

public class SessionFacade implements CaseConfig {
    public final ImmutableConfig config;

    public SessionFacade(ImmutableConfig config) {
        this.config = config;
    }
}
