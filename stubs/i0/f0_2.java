// Stand-in for CameraX video Quality (R8 name i0.f0_2): d..i are the quality levels used as table keys.
package i0;

public class f0_2 {
    public static final f0_2 d = new f0_2("SD");
    public static final f0_2 e = new f0_2("HD");
    public static final f0_2 f = new f0_2("FHD");
    public static final f0_2 g = new f0_2("UHD");
    public static final f0_2 h = new f0_2("LOWEST");
    public static final f0_2 i = new f0_2("HIGHEST");
    public final String name;

    public f0_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
