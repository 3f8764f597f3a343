/*
 * Pairs a verified vault header with the records parsed from its decrypted packet, in the map's
 * insertion order.
 */
package app.vault;

import java.util.LinkedHashMap;

public final class VaultSyncResult {
    public final VaultHeader header;
    public final LinkedHashMap records;

    public VaultSyncResult(VaultHeader header, LinkedHashMap entries) {
        this.header = header;
        this.records = entries;
    }
}
