// Stand-in for an unidentified library request type (R8 name o7.i_2) that ExecutionRequest.copy requires as its primary value; only its type is used.
package o7;

public class i_2 {
}
