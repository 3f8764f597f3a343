// Stand-in for Kotlin's Result.Failure: the exception of a failed result.
package outcome;

public class ErrorResult {
    public final Throwable exception;

    public ErrorResult(Throwable exception) {
        this.exception = exception;
    }
}
