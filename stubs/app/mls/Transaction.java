// Stand-in for an MLS group transaction (invented name app.mls.Transaction): the group it acts on.
package app.mls;

public class Transaction {
    public Object group;
}
