package app.vault;

public final class ExecutionRequest {

    public Object primary;
    public Object secondary;
    public int index;
    public boolean enabled;

    public ExecutionRequest(String name, String primary, int index, String secondary) {
        // secondary must be non-null. If it is empty, enabled stays false and registrableDomain is never
        // called.
        this.primary = primary;
        this.secondary = secondary;
        this.index = index;
        // Set when the second value is present and resolves differently from the first.
        this.enabled = secondary.length() > 0 && !app.runtime.DomainNames.registrableDomain(primary).equals(app.runtime.DomainNames.registrableDomain(secondary));
    }

    public static ExecutionRequest create() {
        // Both values stay null; only enabled and index are set.
        ExecutionRequest executionRequest = new ExecutionRequest();
        executionRequest.enabled = true;
        executionRequest.index = 0;
        return executionRequest;
    }

    public ExecutionRequest copy() {
        // primary must be an o7.i_2 that is non-null before copying.
        p7.t_2.a("execute parameter required", (o7.i_2) this.primary != null);
        m7.c_2[] items = (m7.c_2[]) this.secondary;
        boolean enabled = this.enabled;
        int index = this.index;
        ExecutionRequest executionRequest = new ExecutionRequest();
        // The copy points back to its source and takes the source's secondary array as its
        // primary. It is enabled only if that array is non-null and the source is enabled.
        executionRequest.secondary = this;
        executionRequest.primary = items;
        executionRequest.enabled = items != null && enabled;
        executionRequest.index = index;
        return executionRequest;
    }

    public ExecutionRequest() {
    }
}
