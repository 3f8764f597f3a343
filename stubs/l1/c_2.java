// Stand-in for CameraX's codec name table (R8 name l1.c_2): a..f are MIME types, h and i the default profile lists (lazy), a() a fresh empty codec table.
package l1;

import java.util.Collections;
import java.util.LinkedHashMap;

public class c_2 {
    public static final String a = "video/hevc";
    public static final String b = "video/x-vnd.on2.vp9";
    public static final String c = "audio/opus";
    public static final String d = "video/av01";
    public static final String e = "video/dolby-vision";
    public static final String f = "video/apv";
    public static final kotlin.Lazy h = kotlin.LazyKt.lazy(() -> Collections.singletonList(8));
    public static final kotlin.Lazy i = kotlin.LazyKt.lazy(() -> Collections.singletonList(8));

    public static e_2 a() {
        return new e_2(new LinkedHashMap());
    }
}
