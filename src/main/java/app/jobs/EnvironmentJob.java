package app.jobs;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

import app.runtime.CatalogException;
import app.runtime.MainBridge;
import app.runtime.NamedFlag;
import app.runtime.SpriteRuntime2;
import io.flutter.plugin.common.MethodCall;
import kotlin.jvm.functions.Function0;

/**
 * llmPerformanceEnvironment: what a local model's speed depends on, read step by step so that
 * cancelLlmPerformanceEnvironment can stop it between steps (the request's NamedFlag). The
 * reservation of the request id is freed however the job ends.
 */
public final class EnvironmentJob implements Function0 {
    public final NamedFlag environment;
    public final MethodCall call;
    public final Context context;
    public final int kind;

    public EnvironmentJob(NamedFlag environment, MethodCall call, Context context, int kind) {
        this.environment = environment;
        this.call = call;
        this.context = context;
        this.kind = kind;
    }

    private void checkCancelled() {
        if (environment != null && environment.cancelled.get()) {
            throw new CatalogException("cancelled", "the environment read was cancelled", null);
        }
    }

    @Override
    public Object invoke() {
        try {
            LinkedHashMap<String, Object> env = new LinkedHashMap<>();
            env.put("sdkInt", Build.VERSION.SDK_INT);
            env.put("manufacturer", Build.MANUFACTURER);
            env.put("model", Build.MODEL);
            env.put("hardware", Build.HARDWARE);
            env.put("abis", java.util.Arrays.asList(Build.SUPPORTED_ABIS));
            env.put("cpuCores", Runtime.getRuntime().availableProcessors());
            checkCancelled();
            ActivityManager manager = context.getSystemService(ActivityManager.class);
            if (manager != null) {
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(memory);
                env.put("totalMemBytes", memory.totalMem);
                env.put("availMemBytes", memory.availMem);
                env.put("lowMemory", memory.lowMemory);
            }
            checkCancelled();
            env.put("thermalStatus", SpriteRuntime2.thermalStatus);
            env.put("nativeLibs", SpriteRuntime2.nativeLibsFingerprint());
            checkCancelled();
            Map openCl = SpriteRuntime2.probeOpenCl(false);
            env.put("openCl", openCl);
            checkCancelled();
            env.put("requestId", environment != null ? environment.name : null);
            return env;
        } finally {
            MainBridge.sharedQueue.release(environment);
        }
    }
}
