// Stand-in for Kotlin's Result as pigeon code boxes it: a value or an ErrorResult.
package outcome;

public class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }
}
