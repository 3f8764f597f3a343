// Stand-in for Media3 RtspHeaders.Builder (R8-placed as androidx.lifecycle.i0_2): header lines into a multimap; the 3-argument form starts with CSeq, User-Agent and Session.
package androidx.lifecycle;

import java.util.List;

public class i0_2 {
    private final m8.k0_2 map = new m8.k0_2();

    public i0_2(int expectedSize) {
    }

    public i0_2(int cseq, String userAgent, String sessionId) {
        add("CSeq", String.valueOf(cseq));
        add("User-Agent", userAgent);
        if (sessionId != null) {
            add("Session", sessionId);
        }
    }

    public i0_2 add(String name, String value) {
        map.put(e4.p_2.a(name), value.trim());
        return this;
    }

    /** Adds "Name: value" lines. */
    public i0_2 e(List lines) {
        for (Object o : lines) {
            String line = (String) o;
            int colon = line.indexOf(':');
            if (colon > 0) {
                add(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        return this;
    }

    public m8.k0_2 build() {
        return map;
    }

    // R8 merged androidx.webkit's ProfileStore implementation into this class too: p() is
    // ProfileStore.getInstance(), o() getAllProfileNames() and t_3 the store's boundary.
    public Object t_3;

    public static i0_2 p() {
        if (!app.webfeature.Features.MULTI_PROFILE.supportedByWebView()) {
            throw app.webfeature.Features.unsupported();
        }
        i0_2 store = new i0_2(0);
        store.t_3 = app.webcompat.WebViewProviders.profileStore();
        return store;
    }

    public List o() {
        return ((org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface) t_3).getAllProfileNames();
    }
}
