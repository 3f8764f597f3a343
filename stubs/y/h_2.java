// Stand-in for a CameraX session config builder (R8 name y.h_2): a(...) builds the capture session config.
package y;

import java.util.LinkedHashMap;
import java.util.Map;

public class h_2 {
    public Map a(int operatingMode, o0.f2_2 modeConfig, boolean highSpeed, t.a0_2 sessionConfig, Object extra, Map options, Map parameters) {
        Map config = new LinkedHashMap();
        config.put("operatingMode", operatingMode);
        config.put("modeConfig", modeConfig);
        config.put("highSpeed", highSpeed);
        config.put("sessionConfig", sessionConfig);
        config.put("options", options);
        config.put("parameters", parameters);
        return config;
    }
}
