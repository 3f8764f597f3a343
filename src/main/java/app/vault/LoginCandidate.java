package app.vault;

/**
 * equals, hashCode and toString use all three fields.
 */
public final class LoginCandidate {
    public final String handle;
    public final String maskedUser;
    public final String title;

    public LoginCandidate(String handle, String title, String maskedUser) {
        // Only the handle is checked for null. A null maskedUser fails later in equals or
        // hashCode.
        handle.getClass();
        this.handle = handle;
        this.title = title;
        this.maskedUser = maskedUser;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof LoginCandidate) && kotlin.jvm.internal.Intrinsics.areEqual(this.handle, ((LoginCandidate) obj).handle) && kotlin.jvm.internal.Intrinsics.areEqual(this.title, ((LoginCandidate) obj).title) && this.maskedUser.equals(((LoginCandidate) obj).maskedUser);
    }

    public final int hashCode() {
        return this.maskedUser.hashCode() + (this.handle.hashCode() * 31 + java.util.Objects.hashCode(this.title)) * 31;
    }

    public final String toString() {
        StringBuilder v = new StringBuilder("LoginCandidate(handle=").append(this.handle).append(", title=").append(this.title).append(", maskedUser=");
        return v.append(this.maskedUser).append(")").toString();
    }
}
