/*
 * Checks that a processor's native runtime libraries are present in a directory and match expected
 * digests, and decides whether a set of codec ids can run on a processor. verifyRuntimeFiles picks
 * a name-to-digest map for the processor: eight libraries for cpu, one executable for gpu, and
 * three snpu libraries for npu, with a fourth OpenCL one for hybrid. It then walks the map and
 * reports runtime_unavailable at the first missing or mismatched file. Failures go through
 * ErrorReporter rather than exceptions, though an IOException from hashing still propagates.
 */
package app.runtime;

import kotlin.Pair;
import app.errors.ErrorReporter;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public abstract class ModelVerifier {

    /**
     * Codec ids accepted by isCodecSupported; hybrid and gpu further exclude 42.
     */
    public static final Set<Integer> supportedCodecIds = ArraysKt.toSet(new Integer[]{0, 1, 2, 8, 30, 42});

    /** ModelStore's name for verifyRuntimeFiles. */
    public static void verifyExecutable(File dir, String processor, Function0 supplier) throws java.io.IOException {
        verifyRuntimeFiles(dir, processor, supplier);
    }

    /**
     * Returns normally whether or not the check passed, so the outcome is only visible through
     * ErrorReporter.
     */
    public static void verifyRuntimeFiles(File dir, String processor, Function0 supplier) throws java.io.IOException {
        Map m;
        // Acts as a null check: a null dir throws NullPointerException before the processor is
        // looked at.
        dir.getClass();
        resolve:
        {
            // Switching on a null processor throws NullPointerException. npu and hybrid use a
            // plain break, which leaves only the switch and falls into the snpu block below; cpu
            // and gpu use break resolve, which skips that block.
            switch (processor) {
                case "npu":
                    break;
                case "hybrid":
                    break;
                case "cpu":
                    m = MapsKt.mapOf(
                            new Pair("libggml-base.so", "baaf5f04490087522381de4057934224fdbfa81f99fb9287fb39664ee038777c"),
                            new Pair("libggml-cpu-android_armv8.0_1.so", "bb2ac118519adbe8089f6f70d378d3ac6c04c0e1cea704a5ac30080d297ef437"),
                            new Pair("libggml-cpu-android_armv8.2_1.so", "833aea933e1b2304eaf0545838311d8042217a5f62527ed14440c709176ff488"),
                            new Pair("libggml-cpu-android_armv8.2_2.so", "559239602d1c1dbe37faa1deb88b2fe9d72b633da518a47e018e85f57527d6bf"),
                            new Pair("libggml-cpu-android_armv8.6_1.so", "80b649f31db7d38b49483be671be7aa5ff8437ba3af0f6fe727acc97bcc132d5"),
                            new Pair("libggml-cpu-android_armv9.0_1.so", "19c8cacb01ff953519304272d0d60a93873084d2bda6b56b84efd031ab1bb1d8"),
                            new Pair("libggml-cpu-android_armv9.2_1.so", "db3f43216ea45f9ce012bf28a16ab7eea315ca026c9ee4b86e2c5abfe8017c27"),
                            new Pair("libggml-cpu-android_armv9.2_2.so", "b9453d6d510cded937b0a892c1a143abc7881f6e7c014dfff82e043f92276af7"));
                    break resolve;
                case "gpu":
                    m = Collections.singletonMap("libllama_server_ocl_exec.so", "770cb1673de41b9335b571b0affeecb901d164151a7816d3ba8daa8fc0dc4c58");
                    m.getClass();
                    break resolve;
                default:
                    // An unknown processor is reported here, and no file is checked.
                    ErrorReporter.report("unsupported_codec");
                    return;
            }
            // NPU and hybrid share the snpu libraries; hybrid also needs the OpenCL one.
            Map snpuLibraries = new java.util.LinkedHashMap();
            snpuLibraries.put("libsnpu-base.so", "41547885044aecea825a568535bf03b2f0f88c12b56670a1787d8d13475dd466");
            snpuLibraries.put("libsnpu-cpu.so", "8cd6c6d858572461b139a8e1e9f52d36832d80b0cf78ee179c26d111980f27ce");
            snpuLibraries.put("libsnpu-hexagon.so", "f60784fe380602e6f377c343e062eb05d8b47bac9910370f3d19dc2dd8e498f2");

            // The LinkedHashMap keeps insertion order, so hybrid checks base, cpu and hexagon
            // before opencl.
            if (processor.equals("hybrid")) {
                snpuLibraries.put("libsnpu-opencl.so", "bdb2beccef1e339b629ece21f492e327a350247f333897347e9326a54ce3d0f7");
            }

            m = snpuLibraries;
        }
        if (!m.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) m.entrySet()) {
                File f = new File(dir, (String) entry.getKey());

                // A missing or non-regular file fails before any hashing. The digest is compared
                // with String.equals, so its text must match the stored string exactly, including
                // case.
                if (f.isFile() && FileHashes.digest(f, supplier).equals(entry.getValue())) {
                    continue;
                }

                // Only the first failing file is reported; later entries are not checked.
                ErrorReporter.report("runtime_unavailable");
                return;
            }
        }
    }

    /**
     * True only for a non-empty set whose every id is allowed on the processor. For example, {1,
     * 42} gives true on cpu but false on gpu, because 42 fails there. An empty set, or any unknown
     * processor, gives false.
     */
    public static boolean isCodecSupported(String processor, Set set) {
        if (set.isEmpty()) {
            return false;
        }
        for (Object obj : set) {
            // Elements must be Numbers, or a ClassCastException is thrown; intValue truncates, so
            // a Double 2.9 is checked as 2.
            int codecId = ((Number) obj).intValue();
            boolean supported;
            switch (processor) {
                case "cpu":
                case "npu":
                    supported = supportedCodecIds.contains(codecId);
                    break;
                case "hybrid":
                case "gpu":
                    // Codec 42 is excluded on the GPU-backed processors.
                    supported = supportedCodecIds.contains(codecId) && codecId != 42;
                    break;
                default:
                    supported = false;
                    break;
            }
            if (!supported) {
                return false;
            }
        }
        return true;
    }
}
