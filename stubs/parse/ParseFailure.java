// Stand-in for Media3's ParserException.
package parse;

import java.io.IOException;

public class ParseFailure extends IOException {
    public ParseFailure(String message, Throwable cause) {
        super(message, cause);
    }

    public static ParseFailure malformed(String message, Throwable cause) {
        return new ParseFailure(message, cause);
    }
}
