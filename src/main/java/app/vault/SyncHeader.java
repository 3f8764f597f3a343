package app.vault;

/**
 * One exported generation of the vault: its id, root epoch, head, record count, owner (the
 * account digest) and the sealed record packet.
 */
public final class SyncHeader {
    public final String vaultId;
    public final long epoch;
    public final HeadRecord head;
    public final int recordCount;
    public final String ownerDeviceId;
    public final byte[] packet;

    public SyncHeader(String vaultId, long epoch, HeadRecord head, int recordCount, String ownerDeviceId, byte[] packet) {
        this.vaultId = vaultId;
        this.epoch = epoch;
        this.head = head;
        this.recordCount = recordCount;
        this.ownerDeviceId = ownerDeviceId;
        this.packet = packet;
    }
}
