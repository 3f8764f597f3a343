/*
 * Runs one sd image or video job by building an argument list for the packaged sd executable and
 * starting it as a child process with a prepared library path, cache and temp environment. A
 * daemon reader thread streams the child's output into the log and reports progress, while
 * generate waits under a profile-dependent time limit. generate returns the elapsed seconds only
 * when a large enough output file appears. cancel may be called from another thread at any time;
 * the shared lock and volatile fields make sure a job is either never started or is seen and
 * terminated. Failures go to ErrorReporter or are thrown as CatalogException with an error code.
 */
package app.runtime;

import android.util.Log;

import app.errors.ErrorReporter;
import app.logbuffer.LogBuffer;
import app.sprite.SpriteSupport;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import app.vault.MultiFunction;
import dispatch.DispatchTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// Runs one sd image or video job as a native process and lets it be cancelled.
public final class SpriteRuntime {
  public final SdSpec job;
  
  public final String libraryDir;
  public final File workDir;
  public final File cacheRoot;
  public final CallbackDispatcher resolver;
  public final boolean openClEnabled;
  public final LogBuffer log;
  /** The name the log reader (DispatchTask case 25) uses for log. */
  public final LogBuffer outputLog;
  
  /**
   * Written only while holding lock, together with the cancelled check, so cancel sees either a
   * started process or none.
   */
  public volatile Process process;
  
  
  
  /**
   * Stays -1 until CodecRules.attach returns; while it is not positive, cancel destroys the
   * Process instead of signalling it.
   */
  public volatile int pid;
  public volatile boolean cancelled;
  public volatile int lastCurrent;
  
  public volatile int lastTotal;
  /**
   * Guards the cancelled flag and the process field together, so the checks against cancel cannot
   * interleave between the cancel test and the process start.
   */
  public final Object lock;
  public SpriteRuntime(SdSpec job, String libraryDir, File workDir, File cacheRoot, CallbackDispatcher resolver, boolean openClEnabled) {
    this.job = job;
    this.libraryDir = libraryDir;
    this.workDir = workDir;
    this.cacheRoot = cacheRoot;
    this.resolver = resolver;
    this.openClEnabled = openClEnabled;
    this.log = new LogBuffer(120, 11);
    // outputLog is the same buffer as log, not a copy.
    this.outputLog = this.log;
    this.pid = -1;
    this.lock = new Object();
  }
  
  
  // Sends SIGTERM (or destroys the process), waits up to a second, then kills it.
  public final void cancel() {
    try {
      Process process;
      Object obj = lock;
      // Setting the flag under the lock means generate either sees it before starting or has
      // already published the process here.
      synchronized (obj) {
        cancelled = true;
        process = this.process;
      }
      // A null process means nothing has started yet; generate checks cancelled and will not start
      // one.
      if (process != null) {
        int i = this.pid;
        if (i > 0) {
          try {
            // Signal 15 is SIGTERM, which gives the child a chance to exit by itself; failures are
            // ignored because the forced kill below still follows.
            android.os.Process.sendSignal(i, 15);
          } catch (Exception unused) {
          }
        } else {
          process.destroy();
        }
        // Polls every 50 ms for up to one second; exitValue throws IllegalThreadStateException
        // while the process is still running.
        long currentTimeMillis = System.currentTimeMillis() + 1000;
        while (true) {
          try {
            process.exitValue();
            break;
          } catch (IllegalThreadStateException unused2) {
            if (System.currentTimeMillis() >= currentTimeMillis) {
              break;
            }
            Thread.sleep(50L);
          }
        }
        try {
          process.exitValue();
        } catch (IllegalThreadStateException unused3) {
          // The process is still alive after the grace period, so it is killed by pid when one is
          // known and then destroyed as well.
          if (i > 0) {
            try {
              android.os.Process.killProcess(i);
            } catch (Exception unused4) {
            }
          }
          process.destroy();
        }
      }
    } catch (InterruptedException e) {
      // InterruptedException from Thread.sleep escapes unchecked because the method declares no
      // checked exceptions.
      throw sneakyThrow(e);
    }
  }
  
  /**
   * Video jobs write to sprite/videos/<jobId>.webp and all other jobs to sprite/images/<jobId>.png
   * under workDir. The result is recomputed on each call from the same inputs.
   */
  public final File outputFile() {
    String str = job.jobId;
    boolean equals = job.profile.equals("video");
    File file = this.workDir;
    return equals ? new File(file, "sprite/videos/" + str + ".webp") : new File(file, "sprite/images/" + str + ".png");
  }
  
  // Runs the sd binary from an argv list (never a shell) and returns the run time in seconds.
  public final double generate(MultiFunction onProgress) {
    try {
      Process start;
      // The OpenCL build is a separate executable; if the chosen one is missing, the job is
      // reported as unsupported.
      String str = openClEnabled ? "libsd_exec_opencl.so" : "libsd_exec.so";
      File file = new File(this.libraryDir, str);
      if (!file.isFile()) {
        ErrorReporter.error("unsupported", str.concat(" is not packaged in this build"), null);
        return 0.0d;
      }
      File parentFile = outputFile().getParentFile();
      if (parentFile != null) {
        parentFile.mkdirs();
      }
      // Deletes any output left by an earlier run, so the size check at the end can only pass on a
      // file this run wrote.
      outputFile().delete();
      SdSpec sdSpec = this.job;
      String absolutePath = file.getAbsolutePath();
      absolutePath.getClass();
      CallbackDispatcher resolver = this.resolver;
      String outputPath = outputFile().getAbsolutePath();
      outputPath.getClass();
      boolean openCl = this.openClEnabled;
      String profile = sdSpec.profile;
      int stepCount = sdSpec.steps;
      double guidance = sdSpec.cfg;
      ModelSet models = SpriteSupport.resolveModels(sdSpec);
      String main = models.main;
      Map companions = models.companions;
      ArrayList list = CollectionsKt.arrayListOf(new String[]{absolutePath});
      if (profile.equals("video")) {
        // getValue throws NoSuchElementException if the resolved model set has no such companion;
        // the same holds for tae, t5xxl, vae, llm and taesd below.
        String value = (String) resolver.invoke(MapsKt.getValue(companions, "lora"));
        String[] args = new String[34];
        args[0] = "-M";
        args[1] = "vid_gen";
        args[2] = "--diffusion-model";
        args[3] = (String) resolver.invoke(main);
        args[4] = "--tae";
        args[5] = (String) resolver.invoke(MapsKt.getValue(companions, "tae"));
        args[6] = "--t5xxl";
        args[7] = (String) resolver.invoke(MapsKt.getValue(companions, "t5xxl"));
        args[8] = "--lora-model-dir";
        // The LoRA directory is the resolved path up to its last '/'; for example,
        // "/m/loras/a.safetensors" gives "/m/loras". A path without a slash is used whole.
        int lastIndexOf = value.lastIndexOf('/');
        args[9] = lastIndexOf != -1 ? value.substring(0, lastIndexOf) : value;
        args[10] = "-p";
        args[11] = sdSpec.prompt + " <lora:wan21_self_forcing_dmd_1_3b_lora:1>";
        args[12] = "--cfg-scale";
        args[13] = SpriteSupport.formatDecimal(guidance);
        args[14] = "--steps";
        args[15] = String.valueOf(stepCount);
        args[16] = "--sampling-method";
        args[17] = "euler";
        args[18] = "--flow-shift";
        args[19] = "5.0";
        args[20] = "--video-frames";
        args[21] = String.valueOf(sdSpec.frames);
        args[22] = "--fps";
        args[23] = String.valueOf(sdSpec.fps);
        args[24] = "-W";
        args[25] = String.valueOf(sdSpec.width);
        args[26] = "-H";
        args[27] = String.valueOf(sdSpec.height);
        args[28] = "-s";
        args[29] = String.valueOf(sdSpec.seed);
        args[30] = "-t";
        args[31] = String.valueOf(6);
        args[32] = "-o";
        args[33] = outputPath;
        CollectionsKt.addAll(list, args);
        if (openCl) {
          // On OpenCL, video runs only the diffusion model on the GPU and keeps the text encoder
          // and VAE on the CPU.
          CollectionsKt.addAll(list, new String[]{"--backend", "diffusion=GPUOpenCL,te=CPU,vae=CPU"});
        }
      } else {
        switch (profile) {
          case "quality":
          case "edit":
            CollectionsKt.addAll(list, new String[]{"--diffusion-model", (String) resolver.invoke(main), "--vae", (String) resolver.invoke(MapsKt.getValue(companions, "vae")), "--llm", (String) resolver.invoke(MapsKt.getValue(companions, "llm"))});
            if (openCl) {
              CollectionsKt.addAll(list, new String[]{"--backend", "diffusion=GPUOpenCL,te=GPUOpenCL,vae=CPU"});
            }
            if (profile.equals("edit")) {
              String referenceImage = sdSpec.initImagePath;
              // Edit and img2img both require initImagePath; a null value throws
              // NullPointerException before the process starts.
              referenceImage.getClass();
              CollectionsKt.addAll(list, new String[]{"-r", referenceImage, "--sampling-method", "euler"});
            }
            break;
          case "sketch":
            CollectionsKt.addAll(list, new String[]{"-m", (String) resolver.invoke(main)});
            break;
          default:
            CollectionsKt.addAll(list, new String[]{"-m", (String) resolver.invoke(main), "--taesd", (String) resolver.invoke(MapsKt.getValue(companions, "taesd"))});
            if (profile.equals("img2img")) {
              String initImage = sdSpec.initImagePath;
              initImage.getClass();
              Double strength = sdSpec.strength;
              // A missing strength defaults to 0.5.
              CollectionsKt.addAll(list, new String[]{"-i", initImage, "--strength", String.valueOf(strength != null ? strength.doubleValue() : 0.5)});
            }
            break;
        }
        // Sketch renders in a single step without CFG.
        if (profile.equals("sketch")) {
          stepCount = 1;
          guidance = 1.0;
        }
        CollectionsKt.addAll(list, new String[]{"-p", sdSpec.prompt});
        // A negative prompt only applies with CFG above 1.
        if (!StringsKt.isBlank(sdSpec.negative) && guidance > 1.0) {
          CollectionsKt.addAll(list, new String[]{"-n", sdSpec.negative});
        }
        // The thread count is fixed at 6 for every profile, and the output path is always last in
        // the argument list.
        CollectionsKt.addAll(list, new String[]{"--cfg-scale", SpriteSupport.formatDecimal(guidance), "--steps", String.valueOf(stepCount), "-W", String.valueOf(sdSpec.width), "-H", String.valueOf(sdSpec.height), "-s", String.valueOf(sdSpec.seed), "-t", String.valueOf(6), "-o", outputPath});
      }
      LogBuffer logBuffer = this.log;
      StringBuilder m = new StringBuilder("[sprite] exec ");
      m.append(file.getName());
      m.append(" profile=");
      m.append(this.job.profile);
      m.append(" steps=");
      m.append(this.job.steps);
      m.append(" ");
      m.append(this.job.width);
      m.append("x");
      m.append(this.job.height);
      m.append(" frames=");
      m.append(this.job.frames);
      m.append(" seed=");
      m.append(this.job.seed);
      logBuffer.append(m.toString());
      // Merging stderr into stdout lets the single reader thread see all of the child's output.
      ProcessBuilder directory = new ProcessBuilder(list).redirectErrorStream(true).directory(this.workDir);
      Map environment = directory.environment();
      File file2 = new File(this.cacheRoot, "cl-cache");
      file2.mkdirs();
      environment.getClass();
      // With OpenCL, /vendor/lib64 is searched before the packaged library directory.
      environment.put("LD_LIBRARY_PATH", this.openClEnabled ? "/vendor/lib64:".concat(this.libraryDir) : this.libraryDir);
      environment.put("GGML_OPENCL_KERNEL_CACHE_DIR", file2.getAbsolutePath());
      File file3 = new File(this.cacheRoot, "tmp");
      file3.mkdirs();
      environment.put("TMPDIR", file3.getAbsolutePath());
      environment.put("HOME", this.workDir.getAbsolutePath());
      long nanoTime = System.nanoTime();
      // Checks cancellation early so a job cancelled during setup is reported without taking the
      // lock.
      if (this.cancelled) {
        ErrorReporter.error("cancelled", "image job cancelled", null);
        return 0.0d;
      }
      try {
        Object obj = lock;
        // The re-check and the start happen under the lock, so a cancel arriving now either stops
        // the start or finds the process.
        synchronized (obj) {
          if (this.cancelled) {
            throw new CatalogException("cancelled", "image job cancelled", null);
          }
          start = directory.start();
          this.process = start;
        }
      } catch (CatalogException e) {
        throw e;
      } catch (Exception e2) {
        ErrorReporter.error("start_failed", "sd exec failed: " + e2.getMessage(), null);
        return 0.0d;
      }
      String absolutePath2 = file.getAbsolutePath();
      absolutePath2.getClass();
      this.pid = CodecRules.attach(start, absolutePath2, this.job.jobId);
      // A cancel that ran between the start and the pid assignment may have seen no pid, so the
      // process is terminated again here.
      if (this.cancelled) {
        CodecRules.terminate(start, this.pid, 1000L);
        ErrorReporter.error("cancelled", "image job cancelled", null);
        return 0.0d;
      }
      // DispatchTask mode 25 reads the process output into outputLog and reports progress to
      // onProgress. Because the thread is a daemon, it does not keep the runtime alive.
      DispatchTask dispatchTask = new DispatchTask(start, this, onProgress, 25);
      Thread thread = new Thread(dispatchTask, "sprite-sd-log");
      thread.setDaemon(true);
      thread.start();
      // Video render is long; image refinements bounded; preview short.
      long j = this.job.profile.equals("video") ? 40 : this.job.isRefinementProfile() ? 20 : 5;
      if (!start.waitFor(j, TimeUnit.MINUTES)) {
        CodecRules.detach(start, this.pid);
        throw new CatalogException("timeout", "image job ran longer than " + j + " minutes", null);
      }
      // Waits up to 2 s for the reader to drain the last output, so the log tail used below is
      // complete.
      thread.join(2000);
      int exitValue = start.exitValue();
      double nanoTime2 = (System.nanoTime() - nanoTime) / 1.0E9d;
      if (this.cancelled) {
        ErrorReporter.error("cancelled", "image job cancelled", null);
        return 0.0d;
      }
      // Success needs exit code 0 and an output file of at least 1024 bytes. A clean exit that
      // leaves a tiny or missing file still fails.
      if (exitValue == 0 && outputFile().isFile() && outputFile().length() >= 1024) {
        return nanoTime2;
      }
      // Exit code 137 (128 + 9) or 9 means the child was killed by SIGKILL, which is reported as
      // insufficient memory.
      boolean z = exitValue == 137 || exitValue == 9;
      String str3 = z ? "the system stopped it for memory" : "exit code " + exitValue;
      Log.w("SpriteRuntime", "sd job " + this.job.jobId + " failed: " + str3);
      // The message carries the last 4 log lines joined by " | ", and the details carry the exit
      // code and a 30-line tail.
      throw new CatalogException(z ? "insufficient_memory" : "start_failed", "image job failed (" + str3 + "): " + CollectionsKt.joinToString(this.log.tail(4), " | ", "", "", -1, "...", null), (Map) MapsKt.mapOf(new Pair("exitCode", Integer.valueOf(exitValue)), new Pair("logTail", this.log.tail(30))));
    } catch (InterruptedException e) {
      throw sneakyThrow(e);
    }
  }
  
  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is to an erased type variable, so no check happens at run time. At the call sites T
    // is inferred as RuntimeException, and "throw sneakyThrow(e)" compiles even though the method
    // itself always throws.
    throw (T) thrown;
  }
}
