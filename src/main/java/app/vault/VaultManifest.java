package app.vault;

public final class VaultManifest {

    public final long generation;
    public final String vaultId;
    public final long rootEpoch;
    public final PasswordSlot passwordSlot;
    public final BioSlot biometric;
    public final String packetId;
    public final String packetDigest;

    public VaultManifest() {
        this(0L, null, 0L, null, null, null, null);
    }

    public VaultManifest(long generation, String vaultId, long rootEpoch, PasswordSlot passwordSlot, BioSlot biometric, String packetId, String packetDigest) {
        this.generation = generation;
        this.vaultId = vaultId;
        this.rootEpoch = rootEpoch;
        this.passwordSlot = passwordSlot;
        this.biometric = biometric;
        this.packetId = packetId;
        this.packetDigest = packetDigest;
    }

    /** Serializes this manifest as JSON; generation 0 is the empty state. */
    public final String toJson() {
        // Generation 0 means the empty state, so all other fields are ignored and may be null.
        if (generation == 0L) return "{\"schema\":2,\"generation\":0,\"state\":\"empty\"}";
        // Any non-zero generation needs a non-null passwordSlot, whose four fields are placed into
        // the JSON as they are.
        String pw = "{\"id\":\"" + passwordSlot.id + "\",\"kdf\":\"" + passwordSlot.kdf + "\",\"salt\":\"" + passwordSlot.salt + "\",\"wrapped\":\"" + passwordSlot.wrapped + "\"}";
        // A missing biometric slot is written as JSON null, not as an empty object.
        String bio = biometric != null ? "{\"id\":\"" + biometric.id + "\",\"wrapped\":\"" + biometric.wrappedKey + "\"}" : "null";
        return "{\"schema\":2,\"generation\":" + generation + ",\"state\":\"ready\",\"vaultId\":\"" + vaultId + "\",\"rootEpoch\":" + rootEpoch + ",\"password\":" + pw + ",\"biometric\":" + bio + ",\"packetId\":\"" + packetId + "\",\"packetDigest\":\"" + packetDigest + "\"}";
    }

    /** head() under the name StateAction and VaultCall call it by. */
    public final HeadRecord toPacket() {
        return head();
    }

    public final HeadRecord head() {
        // The digest covers the exact toJson text, so changing field order, spacing or the schema
        // number in toJson changes every digest.
        String digest = VaultSync.fingerprint(VaultSync.utf8Bytes(toJson()));
        return new HeadRecord(generation, digest);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Two manifests are equal only when all seven fields match, with null allowed for the
        // reference fields.
        if (!(other instanceof VaultManifest)) return false;
        VaultManifest that = (VaultManifest) other;
        if (generation != that.generation) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(vaultId, that.vaultId)) return false;
        if (rootEpoch != that.rootEpoch) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(passwordSlot, that.passwordSlot)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(biometric, that.biometric)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(packetId, that.packetId)) return false;
        return kotlin.jvm.internal.Intrinsics.areEqual(packetDigest, that.packetDigest);
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(generation) * 31;
        result = ((result + (vaultId == null ? 0 : vaultId.hashCode())) * 31 + Long.hashCode(rootEpoch)) * 31;
        result = (result + (passwordSlot == null ? 0 : passwordSlot.hashCode())) * 31;
        result = (result + (biometric == null ? 0 : biometric.hashCode())) * 31;
        result = (result + (packetId == null ? 0 : packetId.hashCode())) * 31;
        return result + (packetDigest != null ? packetDigest.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Manifest(generation=" + generation + ", vaultId=" + vaultId + ", rootEpoch=" + rootEpoch + ", password=" + passwordSlot + ", bio=" + biometric + ", packetId=" + packetId + ", packetDigest=" + packetDigest + ")";
    }
}
