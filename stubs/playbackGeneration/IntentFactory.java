// Stand-in for pigeon's wrapResult: a reply list holding the result.
package playbackGeneration;

import java.util.Collections;
import java.util.List;

public final class IntentFactory {
    private IntentFactory() {}

    public static List wrap(Object result) {
        return Collections.singletonList(result);
    }
}
