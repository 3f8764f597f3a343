package uniffi.sprite_e2e

/**
 * A received message: its kind, plaintext, sender and epoch.
 */
data class Received (
    var `kind`: String, 
    var `plaintext`: ByteArray, 
    @get:JvmName("getSenderIndex")
    var `senderIndex`: UInt, 
    var `senderDevice`: String, 
    @get:JvmName("getEpoch")
    var `epoch`: ULong, 
) {
    // Java callers (the FfiConverterType* readers) build records through this constructor: the
    // constructor taking unsigned values is not visible to Java.
    constructor(kind: String, plaintext: ByteArray, senderIndex: Int, senderDevice: String, epoch: Long, marker: Nothing?) :
        this(kind, plaintext, senderIndex.toUInt(), senderDevice, epoch.toULong())

    /**
     * Empty companion lets extension functions be attached to Received itself.
     */
    companion object
}
