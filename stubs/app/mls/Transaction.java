// Stand-in for an MLS group transaction (invented name app.mls.Transaction): the group it acts on.
package app.mls;

public class Transaction {
    public Object group;

    public Object execute(Query query, java.util.ArrayList seen, java.util.LinkedHashMap counts, java.util.List pending, java.util.ArrayList out) {
        return query.apply(group, seen, counts, pending, out);
    }
}
