/*
 * Packs many unrelated one-argument callbacks into one Function1 type. invoke switches on kind and
 * casts both payload and the argument p to what that branch expects, so a mismatched payload or
 * argument type fails with ClassCastException. Kinds 0 through 22 each have a branch, and any
 * other value falls to the default logging branch. The payload is fixed at construction, and some
 * branches mutate it or objects it holds.
 */
package app.vault;

import android.content.SharedPreferences;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Log;

import app.runtime.LlmSpec;
import app.runtime.NotificationRow;
import c0.a4_2;
import c0.x3_2;
import c0.y3_2;
import com.ellarix.familyai.MainActivity;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

// One-argument callbacks; kind selects the body and payload holds the captured value.
public final class TaskCallback implements kotlin.jvm.functions.Function1 {

    public final int kind;
    public final Object payload;

    /**
     * This constructor always sets kind 11, so the resulting callback unlocks the given mutex when
     * invoked.
     */
    public TaskCallback(kotlinx.coroutines.sync.Mutex payload, Object owner) {
        this.kind = 11;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object p) {
        // matches starts true and is returned by kinds 8, 19 and 20; stored starts null and is
        // returned by kind 14.
        boolean matches = true;
        Boolean stored = null;
        switch (kind) {
            case 0: {
                io.flutter.plugin.common.MethodCall call = (io.flutter.plugin.common.MethodCall) payload;
                String key = (String) p;
                Base64.Decoder decoder = Base64.getDecoder();
                // The argument named by p is read from the MethodCall. A missing argument is
                // replaced by an empty string instead of reaching the decoder as null, and
                // malformed Base64 throws IllegalArgumentException from the decoder.
                String encoded = (String) call.argument(key);
                return decoder.decode(encoded == null ? "" : encoded);
            }
            case 1: {
                kotlinx.coroutines.CompletableDeferred job = (kotlinx.coroutines.CompletableDeferred) payload;
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                job.complete(unit);
                return unit;
            }
            case 2: {
                a4_2 owner = (a4_2) payload;
                kotlinx.coroutines.CompletableDeferred job = owner.b;
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                job.complete(unit);
                return unit;
            }
            case 3: {
                x3_2 source = (x3_2) payload;
                c0.c_2 event = (c0.c_2) p;
                b4.m_2 channel = source.e;
                y3_2 wrapped = new y3_2(event);
                ((kotlinx.coroutines.channels.SendChannel) channel.e).offer(wrapped);
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                StartupTask task = (StartupTask) payload;
                return task.invoke();
            }
            case 5:
                ((kotlin.collections.ArrayDeque) ((ba.g0_2) payload).w).addLast(p);
                return kotlin.Unit.INSTANCE;
            case 6:
                ((kotlin.collections.ArrayDeque) ((b4.m_2) payload).f).addLast(p);
                return kotlin.Unit.INSTANCE;
            case 7: {
                i0.z_2 source = (i0.z_2) payload;
                return source.m;
            }
            case 8: {
                Map expected = (Map) payload;
                c0.q_2 frame = (c0.q_2) p;
                // Every key's current value must be one of the accepted values.
                for (Map.Entry entry : (Set<Map.Entry>) expected.entrySet()) {
                    CaptureResult.Key key = (CaptureResult.Key) entry.getKey();
                    List values = (List) entry.getValue();
                    // An empty map yields true, because matches starts true; the loop stops at the
                    // first key whose value is not in its list.
                    if (!kotlin.collections.CollectionsKt.contains(values, frame.s.get(key))) {
                        matches = false;
                        break;
                    }
                }
                return matches;
            }
            case 9:
                // An element that is the collection itself prints as "(this Collection)" instead
                // of recursing. Every other element goes through String.valueOf, so null prints as
                // "null".
                return p == (kotlin.collections.AbstractCollection) payload ? "(this Collection)" : String.valueOf(p);
            case 10: {
                c0.n2_2 target = (c0.n2_2) payload;
                return ((o0.h0_2) p).a.equals(target);
            }
            case 11: {
                kotlinx.coroutines.sync.Mutex lock = (kotlinx.coroutines.sync.Mutex) payload;
                // Unlocks with a null owner, so the mutex must be held when this runs; kotlinx
                // Mutex.unlock throws IllegalStateException otherwise.
                lock.unlock(null);
                return kotlin.Unit.INSTANCE;
            }
            case 12: {
                s1.i_2 completer = (s1.i_2) payload;
                Throwable exception = (Throwable) p;
                // A null cause calls a(null), a CancellationException calls b(), and any other
                // throwable is passed to c.
                if (exception != null) {
                    if (exception instanceof CancellationException) {
                        completer.b();
                    } else {
                        completer.c(exception);
                    }
                } else {
                    completer.a(null);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 13: {
                io.flutter.plugin.common.MethodChannel channel = (io.flutter.plugin.common.MethodChannel) payload;
                String action = (String) p;
                Handler handler = MainActivity.mainHandler;
                Map map = Collections.singletonMap("action", action);
                // Sends a "control" call carrying the one-entry map {action: p} and passes no
                // result handler, so replies are not observed.
                channel.invokeMethod("control", map, null);
                return kotlin.Unit.INSTANCE;
            }
            case 14: {
                SharedPreferences preferences = (SharedPreferences) payload;
                String key = (String) p;
                Handler handler = MainActivity.mainHandler;
                try {
                    // Returns null both when the key is absent and when it holds a non-boolean
                    // value, because getBoolean then throws ClassCastException, which is
                    // swallowed.
                    if (preferences.contains(key)) {
                        stored = preferences.getBoolean(key, false);
                    }
                } catch (ClassCastException unused) {
                }
                return stored;
            }
            case 15: {
                io.flutter.embedding.engine.FlutterEngine holder = (io.flutter.embedding.engine.FlutterEngine) payload;
                long longValue = (Long) p;
                Handler handler = MainActivity.mainHandler;
                return io.flutter.plugins.webviewflutter.WebViewFlutterAndroidExternalApi.getWebView(holder, longValue);
            }
            case 16: {
                y.f2_2 session = (y.f2_2) payload;
                session.j = null;
                return kotlin.Unit.INSTANCE;
            }
            case 17: {
                y.e3 owner = (y.e3) payload;
                b0.l_2 graphConfig = (b0.l_2) p;
                b0.b0_2 pipe = owner.a_3;
                f0.b_2 graph;
                // Reading pipe.d, incrementing the counter and creating the graph all happen while
                // holding pipe.c's monitor, so each graph id is taken and used in one locked step.
                synchronized (pipe.c) {
                    if (pipe.d) {
                        throw new IllegalStateException("Check failed.");
                    }
                    fb.b_2 counter = b0.q_2.b;
                    String graphId = "CameraGraph-" + fb.b_2.b.incrementAndGet(counter);
                    graph = pipe.c(graphConfig, new b0.q_2(graphId));
                }
                return graph;
            }
            case 18: {
                List items = (List) payload;
                for (o0.x0_2 item : (List<o0.x0_2>) items) {
                    item.b();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 19: {
                NotificationRow current = (NotificationRow) payload;
                NotificationRow row = (NotificationRow) p;
                // Returns true only when the row has the same sysKey as the captured row and
                // isActive() reports true.
                if (!row.sysKey.equals(current.sysKey) || !row.isActive()) {
                    return false;
                }
                return matches;
            }
            case 20: {
                String query = (String) payload;
                NotificationRow row = (NotificationRow) p;
                // A null query accepts every row. Otherwise the query is not lowercased here, so
                // it must already be lowercase: "mail" accepts a package named exactly "mail", or
                // an app named "Mail Box", since "mail box" contains it.
                if (query != null) {
                    Locale locale = Locale.ROOT;
                    String lowerCase = row.packageName.toLowerCase(locale);
                    if (!lowerCase.equals(query)) {
                        String lowerCase2 = row.app.toLowerCase(locale);
                        if (!kotlin.text.StringsKt.contains(lowerCase2, query, false)) {
                            matches = false;
                        }
                    }
                }
                return matches;
            }
            case 21: {
                HashMap counts = (HashMap) payload;
                String key = (String) p;
                Integer num = (Integer) counts.get(key);
                // Missing keys count as 0, and the map is only read.
                return num == null ? Integer.valueOf(0) : num;
            }
            case 22: {
                StringBuilder builder = (StringBuilder) payload;
                String line = (String) p;
                // The limit is checked before appending, so the last accepted line can overshoot
                // it. At length 7990, a 50-character line is added, giving 8041 with its newline,
                // and later lines are dropped.
                if (builder.length() < 8000) {
                    builder.append(line).append('\n');
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                LlmSpec llmSpec = (LlmSpec) payload;
                String string = (String) p;
                // Every kind outside 0 to 22 reaches this branch and treats payload as an LlmSpec,
                // only logging a warning.
                Log.w("SpriteRuntime", llmSpec.engineId + ": accelerator copy ignored (" + string + "); original CPU model remains available");
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    /**
     * General constructor: payload must match the type expected by the branch for kind, or invoke
     * fails with ClassCastException.
     */
    public TaskCallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /** invoke, under the name the Kotlin callers use. */
    public final Object dispatch(Object p) {
        return invoke(p);
    }
}
