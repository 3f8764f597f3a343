// Stand-in for Guava's FutureCallback.
package futures;

public interface CompletionCallback {
    void onSuccess(Object result);

    void onFailure(Throwable throwable);
}
