/*
 * Value record for one invocation of an action: its id, action name, grant hash, the head it
 * expects, a mutable state string, expiry and commit deadline times, the head once committed, and
 * its creation time. equals, hashCode and toString each cover all nine fields. state,
 * commitDeadline and committed can change after construction, and they take part in equals and
 * hashCode. An instance must therefore not be mutated while it serves as a key in a hash-based
 * collection.
 */
package app.vault;

public final class Invocation {
    public final String action;
    public final long createdAt;
    public long commitDeadline;
    public HeadRecord committed;
    public String state;
    public final long expiresAt;
    public final HeadRecord expected;
    public final String grantHash;
    public final String id;

    public Invocation(String id, String action, String grantHash, HeadRecord expected, String state, long expiresAt, long commitDeadline, HeadRecord committed, long createdAt) {
        this.id = id;
        this.action = action;
        this.grantHash = grantHash;
        this.expected = expected;
        this.state = state;
        this.expiresAt = expiresAt;
        this.commitDeadline = commitDeadline;
        this.committed = committed;
        this.createdAt = createdAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Invocation) {
            Invocation invocation = (Invocation) obj;
            // id, action, grantHash and expected are compared with equals and so must be non-null,
            // while state and committed go through areEqual, which treats two nulls as equal.
            if (!this.id.equals(invocation.id) || !this.action.equals(invocation.action) || !this.grantHash.equals(invocation.grantHash) || !this.expected.equals(invocation.expected) || !kotlin.jvm.internal.Intrinsics.areEqual(this.state, invocation.state) || this.expiresAt != invocation.expiresAt || this.commitDeadline != invocation.commitDeadline || !kotlin.jvm.internal.Intrinsics.areEqual(this.committed, invocation.committed) || this.createdAt != invocation.createdAt) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the 31-multiplier scheme in the same field order as equals; Objects.hashCode gives
        // 0 for a null action, grant hash or state, and a null committed contributes 0 below.
        int hashCode = ((this.id.hashCode() * 31 + java.util.Objects.hashCode(this.action)) * 31 + java.util.Objects.hashCode(this.grantHash)) * 31;
        int withTimes = ((((this.expected.hashCode() + hashCode) * 31 + java.util.Objects.hashCode(this.state)) * 31 + Long.hashCode(this.expiresAt)) * 31 + Long.hashCode(this.commitDeadline)) * 31;
        HeadRecord committed = this.committed;
        int result = (withTimes + (committed == null ? 0 : committed.hashCode())) * 31;
        return Long.hashCode(this.createdAt) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Invocation(id=").append(this.id).append(", action=").append(this.action).append(", grantHash=");
        builder.append(this.grantHash);
        builder.append(", expected=");
        builder.append(this.expected);
        builder.append(", state=");
        builder.append(this.state);
        builder.append(", expiresAt=");
        builder.append(this.expiresAt);
        builder.append(", commitDeadline=");
        builder.append(this.commitDeadline);
        builder.append(", committed=");
        builder.append(this.committed);
        builder.append(", createdAt=");
        builder.append(this.createdAt);
        builder.append(")");
        return builder.toString();
    }
}
