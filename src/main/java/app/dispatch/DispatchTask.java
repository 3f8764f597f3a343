/*
 * Runs one of many small callbacks, chosen by an integer kind fixed at construction, against a
 * single target object that each branch casts to the type it expects. Kinds 0 through 28 have
 * their own branches, and any other value falls to the default branch, which checks whether the
 * runtime service has gone idle. Branches cover camera capture state, bandwidth estimation on
 * network change, playback and audio sessions, activity relaunch, surface cleanup, thermal pauses
 * and channel replies. No state is kept between runs beyond the two final fields, so one instance
 * can be posted repeatedly, as the idle check in the default branch does with itself.
 */
package app.dispatch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import analytics.AnalyticsEvent;
import analytics.Dispatcher;
import analytics.ListenerEvent;

import app.bridge.BridgeController;
import app.runtime.PageTracker;
import app.runtime.BrowserGuard;
import app.runtime.DelayedRecheck;
import app.runtime.SpriteCheckController;
import app.runtime.SpriteRuntime2;
import app.runtime.ThermalProtectionSnapshot;
import app.runtime.ThermalStops;
import app.vault.DeferredTask;

import audio.AudioManagers;

import bandwidth.BandwidthEstimator;
import bandwidth.BandwidthNetworkListener;
import bandwidth.CodecRules;

import callbacks.CredentialCallback;

import capture.CaptureCallbackAdapter;

import io.flutter.plugin.common.MethodChannel;

import cleanup.BoundCleanupTask;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;

import com.ellarix.familyai.FamilyAiNotificationService;
import com.ellarix.familyai.sprite.SpriteRuntimeService;

import common.CommonUtils;

import compat.ActivityRelauncher;
import compat.RelaunchLifecycleCallbacks;

import credentials.CredentialRequestController;

import kotlin.io.TextStreamsKt;


import errors.CredentialError;

import failures.ErrorHandling;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import jobs.ScheduledJob;

import maps.ThermalStatusListenerAdapter;

import mediautil.HandlerPoster;
import mediautil.ListenerGroup;
import mediautil.NetworkListenerRef;
import mediautil.PlatformInfo;
import mediautil.PlayerLog;
import mediautil.StateUpdateTask;

import org.chromium.net.impl.CronetUrlRequest;
import org.chromium.net.impl.JavaUploadDataSinkBase;

import playback.GgufModel;
import playback.ImageCloseListener;
import playback.PlaybackFailure;
import playback.PlayerSession;

import player.ProxyApiRegistrar;

import progress.ProgressObserver;
import progress.ProgressTracker;

import refs.ValueHolder;

import renderers.FrameRenderer;

import results.CredentialResultHandler;

import sessions.CommandQueueOwner;
import sessions.PendingCounter;
import sessions.PlaybackCommandTask;

import snapshot.SnapshotRequest;

import state.ListenerState;

import strings.RangeUtils;

import surfaces.SurfaceEntry;
import surfaces.SurfaceHandle;
import surfaces.SurfaceRenderer;

import tasks.BoundRunnable;

import threads.IntentFactory;


import viewhost.ViewHost;

/**
 * Target types are not checked at construction, so a kind paired with the wrong target type fails
 * with a ClassCastException only when run() executes.
 */
public final class DispatchTask implements Runnable {
   /**
    * Selects the branch in run(); values outside 0 to 28 reach the default branch.
    */
   public final int kind;
   public final Object target;

   public DispatchTask(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * The int argument is not stored; it only tells this constructor apart from the general one and
    * fixes the kind at 9.
    */
   public DispatchTask(ImageCloseListener target, int ignored) {
      this.kind = 9;
      this.target = target;
   }

   /**
    * The player argument is not stored; only the message becomes the target, and the kind is 10.
    */
   public DispatchTask(ImageCloseListener player, GgufModel target) {
      this.kind = 10;
      this.target = target;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         // The capture is read from the adapter's request holder and may be null, in which case
         // nothing is logged or changed.
         PendingCapture capture = (PendingCapture) ((ValueHolder) ((CaptureCallbackAdapter) this.target).requestHolder).value;
         if (capture != null) {
            CommonUtils.logDebug("ProcessingRequest", "onCaptureStarted: request ID = " + capture.requestId);
            CaptureCallbackState state = capture.callbackState;
            IntentFactory.checkMainThread();
            // Marks the capture as started at most once, and never after it has been aborted.
            if (!state.aborted && !state.started) {
               state.started = true;
            }
         }
         return;
      }
      case 1: {
         NetworkListenerRef entry = (NetworkListenerRef) this.target;
         // The listener is held through a reference whose get() can return null, and then the
         // network change is dropped.
         BandwidthNetworkListener listener = (BandwidthNetworkListener) entry.listenerRef.get();
         if (listener != null) {
            int networkType = entry.observer.getNetworkType();
            BandwidthEstimator meter = listener.meter;
            synchronized(meter) {
               int previousType = meter.networkType;
               // Runs only when no type was recorded yet (0) or the meter resets on change, and
               // then only if the type actually changed or no country is known yet. Example:
               // previous 0, new 2, country null passes; previous 2, new 2, country "US" does not.
               if ((previousType == 0 || meter.resetOnNetworkChange) && (previousType != networkType || meter.country == null)) {
                  meter.networkType = networkType;
                  // The new type is stored even for types 0, 1 and 8, but those skip the estimate
                  // refresh and counter reset below.
                  if (networkType != 1 && networkType != 0 && networkType != 8) {
                     if (meter.country == null) {
                        Context context = meter.context;
                        String deviceInfo = PlatformInfo.deviceInfo;
                        String country;
                        TelephonyManager telephonyManager;
                        String networkCountryIso;
                        // Prefers the network country from the telephony service and falls back to
                        // the default locale's country when there is no context, no service or an
                        // empty ISO code; either way it is upper-cased.
                        if (context != null
                              && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                              && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                           country = RangeUtils.toUpperInvariant(networkCountryIso);
                        } else {
                           country = RangeUtils.toUpperInvariant(Locale.getDefault().getCountry());
                        }

                        meter.country = country;
                     }

                     meter.bitrateEstimate = meter.computeLevel(networkType);
                     // getClass() on a null clock throws a NullPointerException before any
                     // counters change.
                     meter.clock.getClass();
                     long now = SystemClock.elapsedRealtime();
                     // Elapsed time counts only while streams are active. Example: now 5000,
                     // sample start 3000, one stream gives 2000 ms; with no streams it is 0.
                     int elapsedMs = meter.streamCount > 0 ? (int) (now - meter.sampleStartTimeMs) : 0;
                     meter.report(meter.sampleBytes, elapsedMs, meter.bitrateEstimate);
                     // Starts a fresh sample window at the switch, so bytes sent before the change
                     // are not counted toward the new network's estimate.
                     meter.sampleStartTimeMs = now;
                     meter.sampleBytes = 0L;
                     meter.totalBytes = 0L;
                     meter.totalElapsedMs = 0L;
                     CodecRules percentile = meter.percentile;
                     // Empties the percentile samples and sets the sort order to -1, the next
                     // index to 0 and the weight to 0, so earlier samples do not carry over.
                     percentile.samples.clear();
                     percentile.sortOrder = -1;
                     percentile.nextSampleIndex = 0;
                     percentile.totalWeight = 0;
                  }
               }
            }
         }

         return;
      }
      case 2:
         ((CommandQueueOwner) this.target).queue.flush();
         return;
      case 3:
         ((PendingCounter) this.target).pendingCount--;
         return;
      case 4:
         PlaybackCommandTask.execute((PlaybackCommandTask) this.target);
         return;
      case 5:
         CronetUrlRequest.b((CronetUrlRequest) this.target);
         return;
      case 6:
         JavaUploadDataSinkBase.g((JavaUploadDataSinkBase) this.target);
         return;
      case 7: {
         CredentialCallback callback = ((CredentialRequestController) this.target).getCallback();
         CredentialError error = new CredentialError(4, "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.");
         ((CredentialResultHandler) callback).onError(error);
         return;
      }
      case 8: {
         PlayerSession session = (PlayerSession) this.target;
         ListenerState state = session.audioState;
         Context context = session.context;
         String deviceInfo = PlatformInfo.deviceInfo;
         int audioSessionId = AudioManagers.get(context).generateAudioSessionId();
         // The manager returns -1 when it has no session id to give, and that is stored as 0.
         Integer sessionId = (Integer) (state.value = audioSessionId == -1 ? 0 : audioSessionId);
         StateUpdateTask update = new StateUpdateTask(state, sessionId, 0);
         HandlerPoster poster = (HandlerPoster) state.poster;
         // Skips posting when the poster's looper thread has died, since its handler could no
         // longer run the update.
         if (poster.handler.getLooper().getThread().isAlive()) {
            poster.post(update);
         }

         return;
      }
      case 9: {
         Dispatcher dispatcher = ((ImageCloseListener) this.target).analytics;
         dispatcher.sendEvent(dispatcher.currentEventTime(), 1034, new AnalyticsEvent(6));
         return;
      }
      case 10: {
         GgufModel message = (GgufModel) this.target;
         try {
            // Take the message's monitor once before delivering it.
            synchronized(message) {
            }

            try {
               // The finally block marks the message processed even when the handler throws.
               message.target.handleMessage(message.type, message.payload);
            } finally {
               message.markAsProcessed(true);
            }
         } catch (PlaybackFailure failure) {
            // A PlaybackFailure is logged and passed to the fatal handler, not rethrown to the
            // calling thread.
            PlayerLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", failure);
            ErrorHandling.handleFatal(failure);
         }

         return;
      }
      case 11: {
         Dispatcher dispatcher = (Dispatcher) this.target;
         dispatcher.sendEvent(dispatcher.currentEventTime(), 1028, new AnalyticsEvent(17));
         // The event is sent before the listeners are released, so they still receive it.
         dispatcher.listeners.release();
         return;
      }
      case 12: {
         Activity activity = (Activity) this.target;
         // A finishing activity is left alone.
         if (!activity.isFinishing()) {
            Handler mainHandler = ActivityRelauncher.mainHandler;
            Method relaunchMethod = ActivityRelauncher.relaunchMethod;
            int sdk = Build.VERSION.SDK_INT;
            // From API 28 on, recreate() is used directly.
            if (sdk >= 28) {
               activity.recreate();
            } else {
               // Relaunch through the activity thread where possible; otherwise fall back to recreate().
               boolean relaunched = false;
               // On API 26 and 27 the reflective relaunch method must exist; on every older level
               // at least one stop method must be present for this path to be tried.
               if ((sdk != 26 && sdk != 27 || relaunchMethod != null)
                     && (ActivityRelauncher.stopWithThreeParams != null || ActivityRelauncher.stopWithTwoParams != null)) {
                  try {
                     Object token = ActivityRelauncher.tokenField.get(activity);
                     if (token != null) {
                        Object activityThread = ActivityRelauncher.mainThreadField.get(activity);
                        if (activityThread != null) {
                           Application application = activity.getApplication();
                           RelaunchLifecycleCallbacks callbacks = new RelaunchLifecycleCallbacks(activity);
                           // Lifecycle callbacks are registered before the relaunch so they can
                           // follow the new instance; the finally block posts a cleanup task for
                           // them whether or not the invoke succeeds.
                           application.registerActivityLifecycleCallbacks(callbacks);
                           mainHandler.post(new BoundRunnable(11, callbacks, token));
                           try {
                              if (sdk == 26 || sdk == 27) {
                                 Integer zero = 0;
                                 Boolean no = Boolean.FALSE;
                                 // Argument order and the zero and false values must match the
                                 // reflected method's parameter list exactly, or invoke throws and
                                 // the plain recreate() fallback runs.
                                 relaunchMethod.invoke(activityThread, token, null, null, zero, no, null, null, no, no);
                              } else {
                                 activity.recreate();
                              }
                           } finally {
                              mainHandler.post(new BoundCleanupTask(11, application, callbacks));
                           }

                           relaunched = true;
                        }
                     }
                  } catch (Throwable ignored) {
                  }
               }

               if (!relaunched) {
                  activity.recreate();
               }
            }
         }

         return;
      }
      case 13:
         ((ListenerGroup) this.target).sendEvent(-1, new ListenerEvent(28));
         return;
      case 14: {
         ProgressTracker tracker = (ProgressTracker) this.target;
         // Triggers once at least 300000 ms (five minutes) have built up. Example: 301000 flags a
         // refresh and resets to 0, while 299000 does nothing.
         if (tracker.accumulatedMs >= 300000L) {
            ((ProgressObserver) tracker.owner.observer).needsRefresh = true;
            tracker.accumulatedMs = 0L;
         }

         return;
      }
      case 15:
         ((BridgeController) this.target).update();
         return;
      case 16: {
         FamilyAiNotificationService service = (FamilyAiNotificationService) this.target;
         Object lock = FamilyAiNotificationService.stateLock;

         try {
            service.pollNotifications();
         } catch (Exception e) {
            // Poll failures are only logged as a warning with their message, so the caller keeps
            // running.
            Log.w("FamilyAiNotify", "Background notification poll failed: " + e.getMessage());
         }

         return;
      }
      case 17:
         ((SnapshotRequest) this.target).fail(new Exception("Failed to snapshot: OpenGLRenderer not ready."));
         return;
      case 18:
         ((SurfaceHandle) this.target).close();
         return;
      case 19: {
         SurfaceRenderer renderer = (SurfaceRenderer) this.target;
         // The flag is set before update() so the update sees the renderer as released.
         renderer.released = true;
         renderer.update();
         return;
      }
      case 20: {
         // The map may be null when no entries were ever added; each value is disposed, but the
         // map itself is not cleared here.
         AbstractMap entries = (ThermalStatusListenerAdapter) ((ViewHost) this.target).entries;
         if (entries != null) {
            for (SurfaceEntry entry : (Collection<SurfaceEntry>) entries.values()) {
               entry.dispose();
            }
         }

         return;
      }
      case 21:
         ((ScheduledJob) this.target).execute();
         return;
      case 22: {
         FrameRenderer renderer = (FrameRenderer) this.target;
         renderer.released = true;
         renderer.update();
         return;
      }
      case 23: {
         AbstractMap entries = (ThermalStatusListenerAdapter) ((ProxyApiRegistrar) this.target).entries;
         if (entries != null) {
            for (SurfaceEntry entry : (Collection<SurfaceEntry>) entries.values()) {
               entry.dispose();
            }
         }

         return;
      }
      case 24: {
         DelayedRecheck recheck = (DelayedRecheck) this.target;
         synchronized(recheck) {
            // Clearing the flag first lets later triggers schedule a new recheck even when this
            // one returns early.
            recheck.scheduled = false;
            // Does nothing when a run is already in progress or the gate returns false.
            if (recheck.paused || !(Boolean) recheck.gate.invoke()) {
               return;
            }

            // Set under the lock so a concurrent run sees it and backs out; the background call
            // itself is made outside the lock.
            recheck.paused = true;
         }

         try {
            recheck.runInBackground.invoke(new DeferredTask(18, recheck));
            return;
         } catch (Throwable e) {
            // On failure the pause is undone and the schedule is refreshed before rethrowing, so
            // the recheck can run again.
            synchronized(recheck) {
               recheck.paused = false;
            }

            recheck.updateSchedule();
            throw e;
         }
      }
      case 25: {
         PageTracker tracker = (PageTracker) this.target;
         // Cleared even when the channel is null, so the next block can schedule a new flush.
         tracker.flushScheduled = false;
         MethodChannel channel = BrowserGuard.channel;
         if (channel != null) {
            Pair[] entries = new Pair[3];
            Long viewId = tracker.viewId;
            entries[0] = new Pair("view_id", viewId);
            Integer count = tracker.blockedCount.get();
            entries[1] = new Pair("count", count);
            String page = tracker.page;
            entries[2] = new Pair("page", page);
            // Sends the view id, the current blocked count and the page as one map under the
            // method name "blocked", without a result callback.
            channel.invokeMethod("blocked", MapsKt.mapOf(entries), null);
         }

         return;
      }
      case 26:
         ((MethodChannel.Result) this.target).error("busy", "Synthetic audio commands are still pending", null);
         return;
      case 27: {
         Process process = (Process) this.target;
         BufferedReader reader;
         try {
            InputStream errorStream = process.getErrorStream();
            Charset charset = kotlin.text.Charsets.UTF_8;
            InputStreamReader streamReader = new InputStreamReader(errorStream, charset);
            // UTF-8 reader with an 8192-character buffer; if setting it up fails, the branch
            // returns quietly.
            reader = new BufferedReader(streamReader, 8192);
         } catch (Exception e) {
            return;
         }

         try {
            // Read and discard the process's error output.
            try {
               // Reading to the end drains the error stream, so the process is not held up by a
               // full pipe.
               for (Iterator iterator = TextStreamsKt.lineSequence(reader).iterator(); iterator.hasNext();) {
                  String line = (String) iterator.next();
               }
            } catch (Throwable e) {
               // Closes the reader with the pending exception attached, then rethrows it to the
               // outer catch, which ignores it.
               CloseableKt.closeFinally(reader, e);
               throw e;
            }

            reader.close();
         } catch (Exception ignored) {
         }

         return;
      }
      case 28: {
         ThermalStops stops = (ThermalStops) this.target;
         SpriteRuntime2 runtime = SpriteRuntime2.INSTANCE;
         // Applies the given stops first, then samples thermal health again.
         SpriteRuntime2.onThermalPause(stops);
         ThermalProtectionSnapshot snapshot = SpriteRuntime2.health().getCachedSample(true);
         Integer status = snapshot.androidStatus;
         // A missing platform status is stored as -1.
         SpriteRuntime2.thermalStatus = status != null ? status.intValue() : -1;
         SpriteCheckController controller = SpriteRuntime2.stateGate;
         DeferredTask task = new DeferredTask(22, snapshot);
         Object result;
         // The task runs under the controller's lock, and its result is applied as a second set of
         // stops after the lock is released.
         synchronized(controller.lock) {
            result = task.invoke();
         }

         SpriteRuntime2.onThermalPause((ThermalStops) result);
         return;
      }
      default: {
         SpriteRuntimeService service = (SpriteRuntimeService) this.target;
         SpriteRuntimeService current = SpriteRuntimeService.instance;
         SpriteRuntime2 runtime = SpriteRuntime2.INSTANCE;
         // While work is active, the pending idle check is removed before reposting, so only one
         // copy waits for the next 600000 ms (ten minutes).
         if (SpriteRuntime2.hasActiveWork()) {
            Handler handler = service.handler;
            DispatchTask idleCheck = service.idleCheck;
            handler.removeCallbacks(idleCheck);
            handler.postDelayed(idleCheck, 600000L);
         } else {
            Log.i("SpriteRuntime", "runtime service idle for 10 min; stopping");
            SpriteRuntimeService.running = false;
            // Flag 1 is STOP_FOREGROUND_REMOVE, which also removes the notification; running is
            // cleared before the service stops itself.
            service.stopForeground(1);
            service.stopSelf();
         }

         return;
      }
      }
   }
}
