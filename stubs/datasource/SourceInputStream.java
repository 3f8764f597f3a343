// Stand-in for Media3's DataSourceInputStream.
package datasource;

import java.io.InputStream;

public abstract class SourceInputStream extends InputStream {
}
