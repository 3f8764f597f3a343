package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app as the Dart side meets it, for the start and for tests (inside Robolectric): MainActivity
 * started on a 64-bit Arm phone whose native library folder holds the stand-in programs, and the
 * channels it registered called in-process.
 */
public final class RunningApp {
    public static final String MAIN_ACTIVITY = "com.ellarix.familyai.MainActivity";

    public final ActivityController<? extends Activity> activity;
    public final BinaryMessenger messenger;

    private RunningApp(ActivityController<? extends Activity> activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.messenger = messenger;
    }

    /** Starts MainActivity from the launcher. */
    public static RunningApp start() {
        Application app = RuntimeEnvironment.getApplication();
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MAIN_ACTIVITY));
    }

    /** Starts MainActivity with this intent, after installing what the phone provides. */
    public static RunningApp start(Intent launch) {
        // The device's keystore provider, as Android installs it before the app runs.
        keystore.AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        device(app);
        Class<? extends Activity> main;
        try {
            main = Class.forName(MAIN_ACTIVITY).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(main, launch).setup();
        FlutterFragmentActivity host = (FlutterFragmentActivity) activity.get();
        return new RunningApp(activity, host.flutterFragment.getFlutterEngine().getDartExecutor().getBinaryMessenger());
    }

    /**
     * The phone the app runs on: a 64-bit Arm device whose native library folder holds the
     * programs the app starts (the stand-ins of stubs/native and stubs/standin), as an install of
     * the app would put them there.
     */
    static void device(Application app) {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        // 12 GB of memory, 8 GB of it free, so the runtime admits a model start.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 12L << 30;
        memory.availMem = 8L << 30;
        memory.threshold = 256L << 20;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        try {
            File dir = Files.createTempDirectory("native-lib").toFile();
            String classes = new File(RunningApp.class.getClassLoader().getResource("standin/LlamaServer.class").toURI())
                .getParentFile().getParent();
            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            program(new File(dir, "libllama_server_exec.so"),
                "#!/bin/sh\nexec \"" + java + "\" -cp \"" + classes + "\" standin.LlamaServer \"$@\"\n");
            File[] scripts = new File("stubs/native").listFiles((d, name) -> name.endsWith(".so.py"));
            for (File script : scripts == null ? new File[0] : scripts) {
                String name = script.getName();
                program(new File(dir, name.substring(0, name.length() - 3)),
                    new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
            }
            app.getApplicationInfo().nativeLibraryDir = dir.getPath();
            dir.deleteOnExit();
        } catch (Exception e) {
            throw new IllegalStateException("native library folder", e);
        }
    }

    private static void program(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setExecutable(true);
        file.deleteOnExit();
    }

    /** What a method call answered: success (value), error (code, message, details) or notImplemented. */
    public static final class Reply {
        public boolean answered;
        public boolean success;
        public Object value;
        public String code;
        public String message;
        public Object details;
        public boolean notImplemented;

        @Override
        public String toString() {
            return success ? "success " + value : notImplemented ? "notImplemented"
                : answered ? "error " + code + ": " + message + " " + details : "no answer";
        }
    }

    /** A channel's argument map from keys and values in turn. */
    public static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /** Calls the handler registered on the channel and waits (the main looper running) for its answer. */
    public Reply call(String channel, String method, Object args) {
        return call(channel, method, args, 60_000);
    }

    public Reply call(String channel, String method, Object args, long timeoutMillis) {
        Reply reply = new Reply();
        Object handler = messenger.getMessageHandler(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            reply.answered = true;
            reply.notImplemented = true;
            return reply;
        }
        ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            @Override public void success(Object result) {
                reply.value = result;
                reply.success = true;
                reply.answered = true;
            }

            @Override public void error(String code, String message, Object details) {
                reply.code = code;
                reply.message = message;
                reply.details = details;
                reply.answered = true;
            }

            @Override public void notImplemented() {
                reply.notImplemented = true;
                reply.answered = true;
            }
        });
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!reply.answered && System.currentTimeMillis() < deadline) pass(10);
        return reply;
    }

    /** Subscribes to an event channel; its events (and errors, as "error:code") gather in the list. */
    public List<Object> listen(String channel) {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        Object handler = messenger.getMessageHandler(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            throw new IllegalStateException("no stream handler on " + channel);
        }
        ((EventChannel.StreamHandler) handler).onListen(null, new EventChannel.EventSink() {
            @Override public void success(Object event) { events.add(event); }
            @Override public void error(String code, String message, Object details) { events.add("error:" + code); }
            @Override public void endOfStream() { events.add("end"); }
        });
        return events;
    }

    /** Lets time pass while the main looper runs what is posted to it. */
    public static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(Math.min(10, Math.max(0, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The prompt showing now, if it is another than before: an AlertDialog. */
    public static AlertDialog prompt(Dialog before) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest != before && latest.isShowing() ? (AlertDialog) latest : null;
    }

    /**
     * Types the first texts into the prompt's fields, in order, and presses OK, as the user would;
     * returns how many it took.
     */
    public static int type(AlertDialog prompt, List<String> texts) {
        List<EditText> fields = new ArrayList<>();
        collect(prompt.getWindow().getDecorView(), fields);
        for (int i = 0; i < fields.size() && i < texts.size(); i++) fields.get(i).setText(texts.get(i));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return Math.min(fields.size(), texts.size());
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    /**
     * Answers the document picker the app opened, if it did, with uri, as the user's choice of a
     * document that file holds: a new document (CREATE_DOCUMENT) is written to it, an opened one
     * (OPEN_DOCUMENT) read from it. Returns the picker's action, or null when none was open.
     */
    public String pickDocument(Uri uri, File file) throws IOException {
        ShadowActivity shadow = Shadows.shadowOf(activity.get());
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        if (picker == null) return null;
        String action = picker.intent.getAction();
        if (Intent.ACTION_CREATE_DOCUMENT.equals(action)) {
            Shadows.shadowOf(activity.get().getContentResolver()).registerOutputStream(uri, new FileOutputStream(file));
        } else {
            Shadows.shadowOf(activity.get().getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        }
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return action;
    }
}
