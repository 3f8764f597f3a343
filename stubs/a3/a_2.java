// Stand-in for a webview_flutter pigeon reply lambda (R8 name a3.a_2): turns a reply list into a kotlin.Result for the callback.
package a3;

import java.util.List;

public class a_2 implements io.flutter.plugin.common.BasicMessageChannel.Reply {
    public final int kind;

    /** The merged check helper: throws IllegalStateException with the message. */
    public static void j(String message) {
        throw new IllegalStateException(message);
    }

    public final kotlin.jvm.functions.Function1 callback;

    public a_2(int kind, Object callback) {
        this.kind = kind;
        this.callback = (kotlin.jvm.functions.Function1) callback;
    }

    @Override
    public void reply(Object answer) {
        if (answer instanceof List && ((List) answer).size() > 1) {
            List l = (List) answer;
            callback.invoke(kotlin.ResultKt.createFailure(new ea.a_2(String.valueOf(l.get(0)), String.valueOf(l.get(1)), l.size() > 2 ? l.get(2) : null)));
        } else if (answer instanceof List) {
            callback.invoke(kotlin.Unit.INSTANCE);
        } else {
            callback.invoke(kotlin.ResultKt.createFailure(new ea.a_2("channel-error", "Unable to establish connection on channel.", "")));
        }
    }
}
