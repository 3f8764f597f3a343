// Stand-in for an MLS store query (invented name app.mls.Query): what a Transaction runs over the lists it is handed.
package app.mls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public interface Query {
    Object apply(Object group, ArrayList seen, LinkedHashMap counts, List pending, ArrayList out);
}
