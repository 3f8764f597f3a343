// Stand-in for CameraX SurfaceConfig.ConfigType (R8 name o0.m2_2).
package o0;

public enum m2_2 {
    PRIV, YUV, JPEG, RAW
}
