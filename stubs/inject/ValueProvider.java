// Stand-in for Dagger's Provider (a javax.inject Provider).
package inject;

import provider.BaseProvider;

public interface ValueProvider extends BaseProvider {
}
