package uniffi.sprite_e2e

/**
 * Data-class equality compares publicKey by array identity, not by byte content.
 */
data class Member (
    @get:JvmName("getIndex")
    var `index`: UInt, 
    var `deviceId`: String, 
    var `publicKey`: ByteArray, 
) {
    // Java callers (the FfiConverterType* readers) build records through this constructor: the
    // constructor taking unsigned values is not visible to Java.
    constructor(index: Int, deviceId: String, publicKey: ByteArray, marker: Nothing?) : this(index.toUInt(), deviceId, publicKey)

    companion object
}
