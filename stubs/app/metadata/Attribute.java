// Stand-in for Media3's MdtaMetadataEntry (invented name app.metadata.Attribute): key, value, locale indicator and type indicator.
package app.metadata;

public class Attribute {
    public final String key;
    public final byte[] value;
    public final int localeIndicator;
    public final int typeIndicator;

    public Attribute(String key, byte[] value, int localeIndicator, int typeIndicator) {
        this.key = key;
        this.value = value;
        this.localeIndicator = localeIndicator;
        this.typeIndicator = typeIndicator;
    }
}
