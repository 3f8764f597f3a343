/*
 * Routes many unrelated callback interfaces through one class. The final type code chosen at
 * construction and the untyped target object decide what each call does, and every method casts
 * target to the class it expects. A type must be paired with a matching target, because a mismatch
 * only surfaces as a ClassCastException when a method runs. When target is an ArrayList of
 * TimedCues, addCues keeps it sorted by start time, and findSampleIndex, cuesAt, discardCuesBefore
 * and the two change-time lookups all depend on that order. onSuccess and onFailure branch on
 * type, while many other methods forward to the target.
 */
package app.support;

import android.media.AudioAttributes;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;

import androidx.lifecycle.f0_2;
import androidx.media.AudioAttributesImpl;
import androidx.media.AudioAttributesImplApi21;
import androidx.profileinstaller.ProfileInstallReceiver;

import async.PendingResult;

import calls.ClientCall;

import callbacks.DiagnosticsListener;
import callbacks.Faults;

import camera.Challenge;
import camera.ConvertedOutput;

import client.BaseClient;

import collect.ArrayFrozenList;
import collect.FrozenIterator;
import collect.FrozenList;
import kotlin.collections.CollectionsKt;

import completion.CompletionSource;

import app.bridge.DispatchHandler;
import concurrent.WorkQueue;

import config.CameraStore;
import config.CaptureKind;
import config.CaseConfig;
import config.ConfigBuilder;
import config.ConfigOption;
import config.EditableConfig;
import config.ImmutableConfig;
import config.LensFilter;

import core.CameraRuntime;
import core.ImageHandle;
import core.Logs;
import core.States;

import cues.CueResolver;

import datasource.SourceInputStream;

import delegate.DelegateImpl;

import engine.MessengerImpl;

import errors.IllegalStateFailure;

import events.EventStreamHandler;

import fragment.FragmentHost;
import fragment.FragmentItem;
import fragment.LaunchRecord;

import futures.CompletionCallback;
import futures.DoneFuture;

import gms.ApiClient;
import gms.BaseProxy;
import gms.CompletionStub;
import gms.ParcelUtils;
import gms.ServiceClient;
import gms.ServiceProxy;

import helpers.Helpers;

import inject.ValueProvider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import logging.LogUtils;

import manifest.Manifest;
import manifest.ManifestParser;

import media.PlaybackCommandTask;

import menu.AppConstants;
import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuEntry;
import menu.MenuModel;
import menu.PopupInfo;

import messaging.BinaryMessenger;
import messaging.EventReceiver;
import messaging.MessageHandler;
import messaging.NetworkChangeListener;
import messaging.QueueOptions;
import messaging.ReplyCallback;

import options.Request;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import outputs.OutputRegistry;

import parse.ParseFailure;

import parsing.Account;

import provider.BaseProvider;

import result.ResultCallback;
import result.ResultData;

import runnables.LatchRunnable;

import sharing.CameraSession;
import sharing.SessionFacade;

import subtitles.TimedCues;

import surface.BiometricAuthenticator;
import surface.ImageSurface;

import targets.TargetOptions;

import tasks.ShutdownTask;

import threads.IntentFactory;

import util.Closeables;
import util.Collections2;

import video.VideoSession;

import webview.ProviderFactory;

import widget.SortComparator;

/** Multi-purpose callback: {@code type} selects the behaviour, {@code target} holds the object it works on. */
public class DelegatingHandler
        implements NetworkChangeListener, ConfigBuilder, ResultCallback, ClientCall, ValueProvider,
        ProviderFactory, CompletionCallback, BiometricAuthenticator, Account, AppConstants, BinaryMessenger,
        io.flutter.embedding.engine.renderer.RenderSurface, DiagnosticsListener, SortComparator, CueResolver {

    /**
     * Fixed behaviour selector: onSuccess and onFailure switch on it, and the int constructor uses
     * it to choose which backing object to create.
     */
    public final int type;
    /**
     * Object the current type works on; it stays null after the (int, boolean) constructor until
     * assigned, for example through setCallbackIfAbsent.
     */
    public Object target;

    /**
     * Prepares an editable configuration for stream sharing: it validates any preset target class,
     * forces the capture type and target class, and fills in a target name only when none is
     * present.
     */
    public DelegatingHandler(EditableConfig mutableConfig) {
        this.type = 4;
        this.target = mutableConfig;
        ConfigOption targetClassOption = TargetOptions.TARGET_CLASS;
        Class cls = (Class) mutableConfig.retrieveOption(targetClassOption, null);
        // A null target class is accepted; any class other than CameraSession is rejected with an
        // IllegalArgumentException naming this handler.
        if (cls != null && !cls.equals(CameraSession.class)) {
            kotlin.jvm.internal.Intrinsics.throwIllegalArgument("Invalid target class configuration for " + this + ": " + cls);
            throw null;
        }
        mutableConfig.insertOption(CaseConfig.CAPTURE_TYPE, CaptureKind.STREAM_SHARING);
        mutableConfig.insertOption(targetClassOption, CameraSession.class);
        ConfigOption targetNameOption = TargetOptions.TARGET_NAME;
        // An existing name is kept; otherwise the name is CameraSession's canonical name, a dash
        // and a random UUID, so each unnamed configuration gets a distinct name.
        if (mutableConfig.retrieveOption(targetNameOption, null) == null) {
            mutableConfig.insertOption(targetNameOption, CameraSession.class.getCanonicalName() + "-" + UUID.randomUUID());
        }
    }

    /**
     * Installs the delegate only while target is still null; a second call goes to Faults.fail
     * instead of replacing the first delegate.
     */
    public static void setCallbackIfAbsent(DelegatingHandler handler, ValueProvider delegate) {
        if ((ValueProvider) handler.target == null) {
            handler.target = delegate;
        } else {
            Faults.fail();
        }
    }

    /**
     * Drops samples that can no longer be shown at or after timeUs. Example with starts 0, 5 and
     * 10 and timeUs 7: findSampleIndex returns 2. If sample 1 has no end, or ends at or after 7,
     * only sample 0 is removed; if sample 1 ended at 6, samples 0 and 1 are both removed.
     */
    @Override
    public void discardCuesBefore(long timeUs) {
        ArrayList samples = (ArrayList) this.target;
        int insertionIndex = findSampleIndex(timeUs);
        // No sample starts at or before timeUs, so nothing is old enough to drop.
        if (insertionIndex == 0) {
            return;
        }
        long endTimeUs = ((TimedCues) samples.get(insertionIndex - 1)).endTimeUs;
        // An end of -9223372036854775807L is treated as open-ended, so the sample just before the
        // insertion point survives while it may still be active.
        boolean compressRemovals =
                endTimeUs == -9223372036854775807L || endTimeUs >= timeUs;
        samples.subList(0, compressRemovals ? insertionIndex - 1 : insertionIndex).clear();
    }

    /**
     * Builds the platform AudioAttributes from the builder created for type 23 and wraps it in the
     * API 21 implementation.
     */
    public AudioAttributesImpl build() {
        return new AudioAttributesImplApi21(((AudioAttributes.Builder) this.target).build());
    }

    /**
     * Linear scan for the first sample whose start is strictly after timeUs, relying on the
     * start-time order kept by addCues. With starts 0, 5 and 10, timeUs 5 gives 2, so a sample
     * starting exactly at timeUs counts as already begun. A time past every start gives the list
     * size, and an empty list gives 0.
     */
    public int findSampleIndex(long timeUs) {
        ArrayList samples = (ArrayList) this.target;
        for (int i = 0; i < samples.size(); i++) {
            if (timeUs < ((TimedCues) samples.get(i)).startTimeUs) {
                return i;
            }
        }
        return samples.size();
    }

    /**
     * Outputs flagged kept stay registered. Others are removed from the registry's list while
     * holding that list's monitor, so updates that lock the same list do not interleave with the
     * removal.
     */
    public void releaseOutput(ConvertedOutput convertedOutput) {
        if (convertedOutput.kept) {
            return;
        }
        OutputRegistry registry = (OutputRegistry) this.target;
        synchronized ((ArrayList) registry.outputs) {
            ((ArrayList) registry.outputs).remove(convertedOutput);
        }
    }

    /**
     * Passes false to Helpers.checkState with the message when the facing is -1, then adds a
     * LensFilter for the facing to the insertion-ordered set created for type 18.
     */
    public void requireLensFacing(int lensFacing) {
        boolean valid = false;
        if (lensFacing != -1) {
            valid = true;
        }
        Helpers.checkState(
                "The specified lens facing is invalid.",
                valid);
        ((LinkedHashSet) this.target).add(new LensFilter(lensFacing));
    }

    /**
     * Usage 16 is passed to the builder as 12, and every other value passes unchanged; returning
     * this lets calls be chained.
     */
    public DelegatingHandler setUsage(int s) {
        if (s == 16) {
            s = 12;
        }
        ((AudioAttributes.Builder) this.target).setUsage(s);
        return this;
    }

    /**
     * Same as setUsage, including the substitution of 12 for 16.
     */
    public DelegatingHandler applyUsage(int usage) {
        return setUsage(usage);
    }

    /**
     * Each branch only casts the result to the type expected for its handler type and returns, so
     * a result of another type throws ClassCastException.
     */
    @Override
    public void onSuccess(Object result) {
        switch (this.type) {
            case 9:
                Void voidResult = (Void) result;
                return;
            case 12:
                PlaybackCommandTask commandTask = (PlaybackCommandTask) result;
                return;
            case 19:
                Void closeResult = (Void) result;
                return;
            default:
                Void value = (Void) result;
        }
    }

    /**
     * Sends the pending request to the remote service. The parcel carries a binder stub that
     * completes the given CompletionSource, followed by the request, and is transacted with code
     * 2. The write order matters because a Parcel is read back in the same sequence.
     */
    @Override
    public void accept(Object request, Object result) {
        BaseClient client = (ServiceClient) request;
        final CompletionSource taskCompletionSource = (CompletionSource) result;
        final CompletionStub callbackStub = new CompletionStub(taskCompletionSource, 0);
        BaseProxy proxy = (ServiceProxy) client.getService();
        Request pendingRequest = (Request) this.target;
        Parcel parcel = proxy.obtainParcel();
        int loaded = ParcelUtils.LOADED;
        parcel.writeStrongBinder(callbackStub);
        ParcelUtils.writeParcelable(parcel, pendingRequest);
        proxy.transact(parcel, 2);
    }

    /**
     * Delivers a result to the fragment that made the most recent launch: the last LaunchRecord is
     * removed, its fragment is looked up by who, and the record's request code is passed on with
     * the result code and data.
     */
    @Override
    public void onActivityResult(Object input) {
        ResultData result = (ResultData) input;
        FragmentHost host = (FragmentHost) this.target;
        // pollLast takes the newest launch, so results are matched last-in first-out; an empty
        // queue only logs a warning.
        LaunchRecord requestedLaunch = (LaunchRecord) host.launchedFragments.pollLast();
        if (requestedLaunch == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }
        String mWho = requestedLaunch.who;
        int requestIndex = requestedLaunch.requestCode;
        FragmentItem target = host.store.findByWho(mWho);
        // The launching fragment may no longer be in the store; the result is then dropped with a
        // warning.
        if (target == null) {
            LogUtils.warn("Activity result delivered for unknown Fragment ", mWho, "FragmentManager");
            return;
        }
        target.onActivityResult(requestIndex, result.resultCode, result.data);
    }

    /**
     * Returns the next time after timeUs at which the shown cues change, or Long.MIN_VALUE when
     * the list is empty or no change lies ahead.
     */
    @Override
    public long nextChangeTimeUs(long timeUs) {
        ArrayList samples = (ArrayList) this.target;
        if (!samples.isEmpty()) {
            // Before the first sample, the first start is the next change.
            if (timeUs < ((TimedCues) samples.get(0)).startTimeUs) {
                return ((TimedCues) samples.get(0)).startTimeUs;
            }
            for (int i = 1; i < samples.size(); i++) {
                TimedCues previousSample = (TimedCues) samples.get(i);
                long currentSampleTimeUs = previousSample.startTimeUs;
                long previousSampleTimeUs = previousSample.startTimeUs;
                // For the first sample i starting after timeUs, the previous sample's end wins if
                // it lies strictly between timeUs and sample i's start. Example with starts 0 and
                // 10 and a first end of 4: timeUs 2 gives 4, and timeUs 5 gives 10.
                if (timeUs < currentSampleTimeUs) {
                    long previousSampleEndTimeUs = ((TimedCues) samples.get(i - 1)).endTimeUs;
                    if (previousSampleEndTimeUs != -9223372036854775807L) {
                        if (previousSampleEndTimeUs > timeUs && previousSampleEndTimeUs < previousSampleTimeUs) {
                            return previousSampleEndTimeUs;
                        }
                    }
                    return previousSampleTimeUs;
                }
            }
            // timeUs is at or after every start, so the last sample's end is the only remaining
            // change, provided it is set and still ahead.
            long lastSampleEndTimeUs = ((TimedCues) CollectionsKt.last(samples)).endTimeUs;
            if (lastSampleEndTimeUs != -9223372036854775807L && timeUs < lastSampleEndTimeUs) {
                return lastSampleEndTimeUs;
            }
        }
        return Long.MIN_VALUE;
    }

    @Override
    public void clear() {
        ((ArrayList) this.target).clear();
    }

    /**
     * Creates the provider-side WebView through the boundary factory and converts the result to
     * the boundary interface with Helpers.convert; getProfileStore, getStatics and
     * getWebkitToCompatConverter follow the same pattern.
     */
    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webview) {
        return (WebViewProviderBoundaryInterface) Helpers.convert(
                WebViewProviderBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.target).createWebView(webview));
    }

    /**
     * Failure handling chosen by type: 9 tears down the camera provider, 12 logs and releases the
     * video session, 19 closes the image, and any other type fails the pending command.
     */
    @Override
    public void onFailure(Throwable throwable) {
        switch (this.type) {
            case 9:
                Challenge provider = (Challenge) this.target;
                f0_2 shutdownRunnable =
                        new f0_2(
                                11,
                                provider);
                // The shutdown runnable runs on the main thread. It runs inline when already
                // there; otherwise it is posted and this thread blocks on the latch.
                if (IntentFactory.isMainThread()) {
                    shutdownRunnable.run();
                } else {
                    CountDownLatch latch =
                            new CountDownLatch(1);
                    // A false return from post means the main looper did not accept the task, and
                    // that false is passed to Helpers.checkState with the message.
                    Helpers.checkState(
                            "Unable to post to main thread",
                            new Handler(Looper.getMainLooper())
                                    .post(new LatchRunnable(5, shutdownRunnable, latch)));
                    try {
                        // Waits at most 30000 ms. A timeout throws IllegalStateException and an
                        // interrupt is rethrown wrapped in IllegalStateFailure, so teardown does
                        // not continue past an unfinished main-thread step.
                        if (!latch.await(
                                30000, TimeUnit.MILLISECONDS)) {
                            throw new IllegalStateException(
                                    "Timeout to wait main thread execution");
                        }
                    } catch (InterruptedException interrupted) {
                        throw new IllegalStateFailure(interrupted);
                    }
                }
                PendingResult shutdownFuture;
                CameraRuntime runtime = (CameraRuntime) provider.runtime;
                // Without a runtime there is nothing to stop, and the shutdown future is the
                // already completed DoneFuture.VOID.
                if (runtime != null) {
                    // The getClass calls throw NullPointerException at once when the reference is
                    // null.
                    runtime.getClass();
                    CameraStore cameraStore = runtime.repository;
                    cameraStore.getClass();
                    // The ShutdownTask is queued on the camera store's executor before the
                    // runtime's own state is changed.
                    Collections2.post(cameraStore.executor, new ShutdownTask(10, provider));
                    CameraRuntime currentRuntime = (CameraRuntime) provider.runtime;
                    currentRuntime.getClass();
                    synchronized (currentRuntime.lock) {
                        // Callbacks posted with the retry_token token are cancelled under the
                        // runtime lock, so none fires during teardown.
                        currentRuntime.handler.removeCallbacksAndMessages("retry_token");
                        int stateIndex = States.indexOf(currentRuntime.state);
                        // State index 0 moves straight to state 5 with a completed future, and
                        // index 1 throws because shutdown is refused during initialization.
                        // Indexes 2 and 3 set state 5, stop the init task and create a new
                        // shutdown future; any other index reuses the shutdownFuture already
                        // stored.
                        if (stateIndex != 0) {
                            if (stateIndex == 1) {
                                throw new IllegalStateException(
                                        "CameraX could not be shutdown when it is initializing.");
                            }
                            if (stateIndex == 2 || stateIndex == 3) {
                                currentRuntime.state = 5;
                                CameraRuntime.stop(currentRuntime.initTask);
                                currentRuntime.shutdownFuture = Helpers.toFuture(new DispatchHandler(13, currentRuntime));
                            }
                            shutdownFuture = currentRuntime.shutdownFuture;
                        } else {
                            currentRuntime.state = 5;
                            shutdownFuture = DoneFuture.VOID;
                        }
                    }
                } else {
                    shutdownFuture = DoneFuture.VOID;
                }
                shutdownFuture.getClass();
                // Provider fields are reset under its lock: the pending value is cleared, the
                // shutdown future is recorded, and the camera map and owner set are emptied before
                // reset is called.
                synchronized (provider.lock) {
                    provider.pending = null;
                    provider.shutdown = shutdownFuture;
                    ((HashMap) provider.cameras).clear();
                    ((HashSet) provider.owners).clear();
                }
                provider.reset(null, null);
                return;
            case 12:
                // Type 12: the configuration failure is logged and the video session is released.
                Logs.warn("VideoEncoderSession", "VideoEncoder configuration failed.", throwable);
                ((VideoSession) this.target).release();
                return;
            case 19:
                ((ImageHandle) this.target).close();
                return;
            default:
                // Codec exceptions fail the command with code 1 and any other throwable with code
                // 0; both pass the message and the throwable on.
                boolean isCodecException = throwable instanceof MediaCodec.CodecException;
                PlaybackCommandTask handlerCommand =
                        (PlaybackCommandTask) ((androidx.lifecycle.i0_2) this.target).t_3;
                if (isCodecException) {
                    MediaCodec.CodecException codecException = (MediaCodec.CodecException) throwable;
                    handlerCommand.fail(1, codecException.getMessage(), codecException);
                } else {
                    handlerCommand.fail(0, throwable.getMessage(), throwable);
                }
                break;
        }
    }

    /**
     * Forwards to the MessengerImpl target; the two-argument send and setMessageHandler overloads
     * pass null for the reply callback and the queue.
     */
    @Override
    public WorkQueue makeTaskQueue(QueueOptions options) {
        MessengerImpl messenger = (MessengerImpl) this.target;
        return messenger.makeTaskQueue(options);
    }

    /**
     * Closing any menu closes the action menu of the DelegateImpl target; allMenusAreClosing is
     * not consulted.
     */
    @Override
    public void onCloseMenu(MenuModel menu, boolean allMenusAreClosing) {
        ((DelegateImpl) this.target).closeActionMenu(menu);
    }

    /**
     * Re-registers the surface's display listener on the current renderer, and does nothing while
     * no renderer is attached.
     */
    @Override
    public void resumeRendering() {
        ImageSurface surface = (ImageSurface) this.target;
        io.flutter.embedding.engine.renderer.i_2 renderer = surface.renderer;
        if (renderer != null) {
            renderer.a(surface.displayListener);
        }
    }

    /**
     * Forwards to the delegate installed by setCallbackIfAbsent; with none installed, Faults.fail
     * is called and null is returned.
     */
    @Override
    public Object get() {
        BaseProvider provider = (ValueProvider) this.target;
        if (provider != null) {
            return provider.get();
        }
        Faults.fail();
        return null;
    }

    @Override
    public ProfileStoreBoundaryInterface getProfileStore() {
        return (ProfileStoreBoundaryInterface) Helpers.convert(
                ProfileStoreBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.target).getProfileStore());
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface) Helpers.convert(
                StaticsBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.target).getStatics());
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return (WebkitToCompatConverterBoundaryInterface) Helpers.convert(
                WebkitToCompatConverterBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.target).getWebkitToCompatConverter());
    }

    /**
     * Cancels only the delayed hover callbacks that onItemHoverEnter posted with this menu as
     * token.
     */
    @Override
    public void onItemHoverExit(MenuModel menu, MenuItem item) {
        CascadingPopup popup = (CascadingPopup) this.target;
        popup.handler.removeCallbacksAndMessages(menu);
    }

    /**
     * Tells the window callback, if the window has one, that the menu opened; the result is true
     * in both cases.
     */
    @Override
    public boolean onOpenSubMenu(MenuModel menu) {
        Window.Callback windowCallback = ((DelegateImpl) this.target).window.getCallback();
        if (windowCallback == null) {
            return true;
        }
        windowCallback.onMenuOpened(108, menu);
        return true;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        ((MessengerImpl) this.target).send(channel, message, null);
    }

    @Override
    public EditableConfig getMutableConfig() {
        return (EditableConfig) this.target;
    }

    /**
     * Only logs the compressed-profile diagnostic and changes no state.
     */
    @Override
    public void onCompressedProfileFound() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Maps the install result code to a name for logging, then stores the code on the receiver.
     * Codes 6, 7 and 8 are logged as errors with data cast to Throwable, and other codes go to
     * debug. Unlisted codes such as 9 log an empty name.
     */
    @Override
    public void onResultReceived(int resultCode, Object data) {
        String code = "";
        switch (resultCode) {
            case 1:
                code = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                code = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                code = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                code = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                code = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                code = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                code = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                code = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                code = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                code = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }

        if ((resultCode == 6 || resultCode == 7 || resultCode == 8)) {
            Log.e("ProfileInstaller", code, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", code);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    }

    /**
     * Builds an ImmutableConfig from the editable configuration held in target and wraps it in a
     * SessionFacade.
     */
    @Override
    public CaseConfig buildConfig() {
        ImmutableConfig builder = ImmutableConfig.from((EditableConfig) this.target);
        return new SessionFacade(builder);
    }

    @Override
    public void send(String channel, ByteBuffer message, ReplyCallback callback) {
        ((MessengerImpl) this.target).send(channel, message, callback);
    }

    /**
     * Clears the sink installed by attachSink.
     */
    @Override
    public void onCancel() {
        EventStreamHandler streamHandler = (EventStreamHandler) this.target;
        streamHandler.sink = null;
    }

    /**
     * Removes the display listener from any previous renderer before replacing it; the listener is
     * not added to the new renderer here, which is what resumeRendering does.
     */
    @Override
    public void attachRenderer(io.flutter.embedding.engine.renderer.i_2 newRenderer) {
        ImageSurface surface = (ImageSurface) this.target;
        io.flutter.embedding.engine.renderer.i_2 oldRenderer = surface.renderer;
        if (oldRenderer != null) {
            oldRenderer.g(surface.displayListener);
        }
        surface.renderer = newRenderer;
    }

    /**
     * Returns the cues of the last sample starting at or before timeUs, or the empty list when
     * none has started or that sample has ended. Example: one sample from 5 to 9 gives its cues
     * for timeUs 5 to 8, and the empty list for 4 or 9.
     */
    @Override
    public FrozenList cuesAt(long timeUs) {
        int insertionIndex = findSampleIndex(timeUs);
        if (insertionIndex == 0) {
            FrozenIterator emptyIterator = FrozenList.EMPTY_ITERATOR;
            return ArrayFrozenList.EMPTY;
        }
        ArrayList samples = (ArrayList) this.target;
        TimedCues sample =
                (TimedCues) samples.get(insertionIndex - 1);
        long endTimeUs = sample.endTimeUs;
        if (endTimeUs != -9223372036854775807L && timeUs >= endTimeUs) {
            FrozenIterator endedIterator = FrozenList.EMPTY_ITERATOR;
            return ArrayFrozenList.EMPTY;
        }
        return sample.cues;
    }

    @Override
    public String[] getSupportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.target).getSupportedFeatures();
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler, WorkQueue queue) {
        ((MessengerImpl) this.target).setMessageHandler(channel, handler, queue);
    }

    /**
     * Hides the view with alpha 0, unregisters the display listener and drops the renderer, so
     * resumeRendering does nothing until attachRenderer runs again.
     */
    @Override
    public void detachRenderer() {
        ImageSurface surface = (ImageSurface) this.target;
        surface.view.setAlpha(0.0f);
        io.flutter.embedding.engine.renderer.i_2 renderer = surface.renderer;
        if (renderer != null) {
            renderer.g(surface.displayListener);
        }
        surface.renderer = null;
    }

    @Override
    public void attachSink(EventReceiver sink) {
        EventStreamHandler streamHandler = (EventStreamHandler) this.target;
        streamHandler.sink = sink;
    }

    /**
     * Schedules the hover action for the entered item 200 ms ahead. All pending callbacks are
     * cancelled first, then the popup holding this menu is found. The runnable receives the
     * following popup in the cascade, or null when this menu is the last one, and is posted with
     * the menu as token so onItemHoverExit can cancel it.
     */
    @Override
    public void onItemHoverEnter(MenuModel menu, MenuEntry item) {
        CascadingPopup popup = (CascadingPopup) this.target;
        Handler handler = popup.handler;
        handler.removeCallbacksAndMessages(null);
        ArrayList<PopupInfo> copy = popup.popups;

        int menuItemPosition = -1;
        for (int i = 0; i < copy.size(); i++) {
            if (menu == copy.get(i).menu) {
                menuItemPosition = i;
                break;
            }
        }
        // A menu missing from the popup list gets no hover runnable.
        if (menuItemPosition == -1) {
            return;
        }
        int nextMenuPresenterIndex = menuItemPosition + 1;
        PopupInfo nextMenuPresenter =
                nextMenuPresenterIndex < copy.size() ? copy.get(nextMenuPresenterIndex) : null;
        long uptimeMillis = SystemClock.uptimeMillis() + 200L;
        HoverRunnable runnable = new HoverRunnable(this, nextMenuPresenter, item, menu);
        handler.postAtTime(runnable, menu, uptimeMillis);
    }

    /**
     * Returns the latest change time at or before timeUs, or -9223372036854775807L when the list
     * is empty or timeUs precedes the first start. Example with starts 0 and 10 and a first end of
     * 4: timeUs 6 gives 4, timeUs 3 gives 0, and timeUs 10 gives 10.
     */
    @Override
    public long previousChangeTimeUs(long timeUs) {
        ArrayList<TimedCues> samples = (ArrayList<TimedCues>) this.target;
        if (!samples.isEmpty() && timeUs >= ((TimedCues) samples.get(0)).startTimeUs) {
            for (int i = 1; i < samples.size(); i++) {
                long currentSampleTimeUs = ((TimedCues) samples.get(i)).startTimeUs;
                if (timeUs == currentSampleTimeUs) {
                    return currentSampleTimeUs;
                }
                if (timeUs < currentSampleTimeUs) {
                    TimedCues previousSample = (TimedCues) samples.get(i - 1);
                    long previousSampleEndTimeUs = previousSample.endTimeUs;
                    if (previousSampleEndTimeUs != -9223372036854775807L && previousSampleEndTimeUs <= timeUs) {
                        return previousSampleEndTimeUs;
                    }
                    return previousSample.startTimeUs;
                }
            }
            // timeUs is past every later start, so the last sample's end is returned if already
            // reached, otherwise its start.
            TimedCues lastSample = (TimedCues) CollectionsKt.last(samples);
            long lastSampleEndTimeUs = lastSample.endTimeUs;
            if (lastSampleEndTimeUs != -9223372036854775807L && timeUs >= lastSampleEndTimeUs) {
                return lastSampleEndTimeUs;
            }
            return lastSample.startTimeUs;
        }
        return -9223372036854775807L;
    }

    /**
     * A new pull parser is created for each call, so parses share no parser state; the null
     * encoding lets the parser detect it from the stream.
     */
    @Override
    public Object parse(Uri uri, SourceInputStream inputStream) throws IOException {
        try {
            XmlPullParser parser = ((XmlPullParserFactory) this.target).newPullParser();
            parser.setInput(inputStream, null);
            return (Manifest) new ManifestParser(uri.toString()).parse(parser);
        } catch (XmlPullParserException e) {
            // An IOException carried as the parser exception's detail is rethrown as is, so stream
            // failures stay IOExceptions; any other parse error becomes a malformed ParseFailure.
            Throwable detail = e.getDetail();
            if (detail instanceof IOException) {
                throw ((IOException) detail);
            }
            throw ParseFailure.malformed(null, e);
        }
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        ((MessengerImpl) this.target).setMessageHandler(channel, handler, null);
    }

    /**
     * Inserts the sample while keeping the list ordered by start time, after any existing samples
     * with an equal start, and reports whether it is the sample shown at timeUs. The start time
     * must be set, which Closeables.check enforces.
     */
    @Override
    public boolean addCues(TimedCues sample, long timeUs) {
        ArrayList samples = (ArrayList) this.target;
        long sampleTimeUs = sample.startTimeUs;
        Closeables.check(sampleTimeUs != -9223372036854775807L);
        // True at first only when the sample has started by timeUs and has not yet ended.
        boolean isSyncFormatSample = sampleTimeUs <= timeUs
                && !(sample.endTimeUs != -9223372036854775807L && timeUs >= sample.endTimeUs);

        for (int newIndex = samples.size() - 1; newIndex >= 0; newIndex--) {
            if (sampleTimeUs >= ((TimedCues) samples.get(newIndex)).startTimeUs) {
                samples.add(newIndex + 1, sample);
                return isSyncFormatSample;
            }
            // A later-starting sample that has already begun by timeUs would be shown instead, so
            // the result becomes false. Example: with starts 0 and 10, adding a sample starting at
            // 5 with timeUs 12 inserts it in the middle and returns false.
            if (((TimedCues) samples.get(newIndex)).startTimeUs <= timeUs) {
                isSyncFormatSample = false;
            }
        }
        // No existing sample starts at or before this one, so it goes first.
        samples.add(0, sample);
        return isSyncFormatSample;
    }

    /**
     * Ignores value and leaves target null.
     */
    public DelegatingHandler(int type, boolean value) {
        this.type = type;
    }

    /**
     * Type 6 keeps only the request, which accept later writes into the parcel; apiClient is not
     * stored.
     */
    public DelegatingHandler(ApiClient apiClient, Request errorCallback) {
        this.type = 6;
        this.target = errorCallback;
    }

    /** Creates the backing object that the given type works on. */
    public DelegatingHandler(int type) {
        this.type = type;
        // Type 15 creates an XmlPullParserFactory, 18 a LinkedHashSet, 23 an
        // AudioAttributes.Builder and 24 an empty cue list; every other type gets an
        // AtomicReference holding null.
        switch (type) {
            case 15:
                try {
                    this.target = XmlPullParserFactory.newInstance();
                } catch (XmlPullParserException cause) {
                    // A factory creation failure is rethrown unchecked, so no type 15 handler is
                    // constructed without a factory.
                    throw new RuntimeException("Couldn't create XmlPullParserFactory instance", cause);
                }
                break;
            case 18:
                this.target = new LinkedHashSet<>();
                break;
            case 23:
                this.target = new AudioAttributes.Builder();
                break;
            case 24:
                this.target = new ArrayList<TimedCues>();
                break;
            default:
                this.target = new AtomicReference((Void) null);
        }
    }

    /** Wrap with a parameter */
    public DelegatingHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }
}
