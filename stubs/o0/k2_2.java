// Stand-in for CameraX SurfaceConfig.ConfigSize (R8 name o0.k2_2).
package o0;

public enum k2_2 {
    X_VGA, S720P_16_9, S1080P_4_3, S1080P_16_9, S1440P_16_9, UHD, MAXIMUM_4_3, MAXIMUM_16_9
}
