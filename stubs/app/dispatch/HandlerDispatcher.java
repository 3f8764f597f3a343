// Stand-in for kotlinx-coroutines-android's HandlerContext (invented name app.dispatch.HandlerDispatcher).
package app.dispatch;

public class HandlerDispatcher {
    public android.os.Handler handler;
}
