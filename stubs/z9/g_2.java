// Stand-in for shared_preferences_android's SharedPreferencesAsyncApi (R8 name z9.g_2): the async preferences calls.
package z9;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface g_2 {
    a0_2 a(String key, h_2 options);

    Map d(List allowList, h_2 options);

    Boolean g(String key, h_2 options);

    Double i(String key, h_2 options);

    List j(List allowList, h_2 options);

    void l(String key, String value, h_2 options);

    void n(String key, long value, h_2 options);

    void o(List allowList, h_2 options);

    void p(String key, List value, h_2 options) throws IOException;

    List r(String key, h_2 options);

    String t(String key, h_2 options);

    void u(String key, String value, h_2 options);

    void v(String key, double value, h_2 options);

    void w(String key, boolean value, h_2 options);

    Long x(String key, h_2 options);
}
