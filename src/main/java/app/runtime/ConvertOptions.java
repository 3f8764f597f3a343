package app.runtime;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The derivative codecs a model can be prepared in: the tensor type that replaces the runtime's
 * own 2-bit types (142, 143) and the general.file_type written into the output.
 */
public enum ConvertOptions {
    Q2_0("q2_0", 42, 42),
    Q4_0("q4_0", 2, 2);

    public static final EnumEntries targets = EnumEntriesKt.enumEntries(values());
    public final String codec;
    public final int fileType;
    public final int fallbackType;

    ConvertOptions(String codec, int fileType, int fallbackType) {
        this.codec = codec;
        this.fileType = fileType;
        this.fallbackType = fallbackType;
    }
}
