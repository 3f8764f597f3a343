// Stand-in for CameraX's LiveDataObservable (R8-placed as app.vault.VaultFetcher): fetchData's target.
package app.vault;

public class VaultFetcher {
}
