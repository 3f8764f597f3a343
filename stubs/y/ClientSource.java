// Stand-in for an unidentified library source (y.ClientSource) read by app.mls.InvokeContinuation: sortKey() gives the division.
package y;

public interface ClientSource {
    long sortKey();
}
