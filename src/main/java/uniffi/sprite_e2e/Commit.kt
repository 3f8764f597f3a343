package uniffi.sprite_e2e

/**
 * Generated equals and hashCode compare the ByteArray fields by reference, not content.
 */
data class Commit (
    var `commit`: ByteArray, 
    var `welcome`: ByteArray, 
    @get:JvmName("getEpoch")
    var `epoch`: ULong, 
) {
    // Java callers (the FfiConverterType* readers) build records through this constructor: the
    // constructor taking unsigned values is not visible to Java.
    constructor(commit: ByteArray, welcome: ByteArray, epoch: Long, marker: Nothing?) : this(commit, welcome, epoch.toULong())

    companion object
}
