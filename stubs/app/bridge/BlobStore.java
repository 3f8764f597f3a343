// Stand-in for a pigeon Dart-call callback (Kotlin's (Result<Unit>) -> Unit) as the reply handler completes it.
package app.bridge;

import outcome.Result;

public class BlobStore {
    public Result last;

    public void put(Result result) {
        last = result;
    }
}
