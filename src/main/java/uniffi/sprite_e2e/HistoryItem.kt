package uniffi.sprite_e2e

/**
 * Two items with equal record bytes are unequal unless sharing one array.
 */
data class HistoryItem (
    @get:JvmName("getSeq")
    var `seq`: ULong, 
    var `record`: ByteArray, 
) {
    // Java callers (the FfiConverterType* readers) build records through this constructor: the
    // constructor taking unsigned values is not visible to Java.
    constructor(seq: Long, record: ByteArray, marker: Nothing?) : this(seq.toULong(), record)

    companion object
}
