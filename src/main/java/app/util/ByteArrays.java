package app.util;

import java.util.List;

import kotlin.collections.ArraysKt;

/** Kotlin's array helpers under the names the merged classes call them by. */
public final class ByteArrays {
    private ByteArrays() {
    }

    public static <T> List<T> asList(T[] array) {
        return ArraysKt.asList(array);
    }
}
