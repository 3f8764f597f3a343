package app.filter;

/**
 * The filter's decision on one request. allowed is true when the blocked stub may be served in
 * place of the request, that is when a block rule matched and no allow rule exempted it.
 */
public final class Verdict {
    public final boolean allowed;

    public Verdict(boolean allowed) {
        this.allowed = allowed;
    }
}
