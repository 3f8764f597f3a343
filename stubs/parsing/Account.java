// Stand-in for Media3's ParsingLoadable.Parser.
package parsing;

import android.net.Uri;

import datasource.SourceInputStream;

import java.io.IOException;

public interface Account {
    Object parse(Uri uri, SourceInputStream inputStream) throws IOException;
}
