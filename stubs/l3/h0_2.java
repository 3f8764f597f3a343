// Stand-in for Media3 ParserException (R8 name l3.h0_2).
package l3;

public class h0_2 extends java.io.IOException {
    public h0_2(String message, Throwable cause) {
        super(message, cause);
    }

    public static h0_2 b(String message, Throwable cause) {
        return new h0_2(message, cause);
    }
}
