// Stand-in for an unidentified library session (y.Session) that a pipeline runs; a() says whether it completed.
package y;

public class Session {
    public boolean a() {
        return false;
    }
}
