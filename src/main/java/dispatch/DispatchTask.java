/*
 * Packs one deferred action into a Runnable as a case number plus a receiver and two arguments,
 * which run() casts back to concrete types when an executor, handler or thread finally runs it.
 * The actions cover ending a view transition, updating a navigation store, forwarding web view
 * client callbacks over a message channel, configuring a video encoder session, registering audio
 * capture callbacks, finishing a codec stop, refreshing a player queue tracker, releasing an audio
 * track, reading a file back with progress, parsing process output, tearing down a call, answering
 * a method channel, and starting a page check. Two constructors fix cases 19 and 22, one fixes
 * case 9, and the rest take the case from the caller. The fields are final, so each task carries
 * exactly one action with fixed inputs. Any throwable raised by an action leaves run() through
 * sneakyThrow unchanged, so checked exceptions escape without being wrapped.
 */
package dispatch;

import app.vault.ActionTask;
import app.vault.MultiFunction;
import app.vault.ValueConverter;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk;
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;

import camera.CallbackTask;
import camera.EventPayload;

import com.ellarix.familyai.sprite.SpriteCallService;

import app.imaging.ComparatorFactory;
import app.imaging.OutputListener;
import app.imaging.StateUtil;
import app.imaging.SurfaceInput;

import app.bridge.InstanceManager;
import app.bridge.PigeonError;
import app.bridge.ReplyWrapper;
import app.bridge.ResultHandler;
import app.bridge.WebViewClientApi;
import app.bridge.WebViewClientWrapper;

import app.mls.Builders;
import app.mls.CaptureEvent;

import app.support.DelegatingHandler;

import app.runtime.CatalogException;
import app.runtime.CopyTracker;
import app.runtime.DownloadTask;
import app.runtime.MainBridge;
import app.runtime.ProgressParser;
import app.runtime.SpriteAudio;
import app.runtime.SpriteCheckController;
import app.runtime.SpriteRuntime;
import app.runtime.WebCheck;

import player.ProxyApiRegistrar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import media.ConfigRequest;

import core.BiometricSession;
import core.CameraDescriptor;
import core.CaptureCallbackSet;
import core.EncoderProfileData;
import core.Environments;
import core.ListenerRegistration;
import core.MutableEnvironments;
import core.ObserverEntry;

import org.json.JSONObject;

import nav.Controller;
import nav.Engine;
import nav.Item;
import nav.Request;
import nav.Store;
import nav.Table;

import recording.EncoderCreation;
import recording.EncoderProfile;
import recording.EncoderSession;
import recording.RecorderCore;
import recording.RecorderState;
import recording.SurfaceSpec;
import recording.SurfaceUpdate;

import errors.Failures;

import config.DefaultConfigSupplier;
import config.MimeInfo;
import config.MimeResolver;

import util.ConfigSupplier;

import encoder.CodecEncoder;
import encoder.DataSpace;
import encoder.EncodeFailure;
import encoder.EncoderConfig;
import encoder.EncoderConfigBuilder;
import encoder.EncoderListener;
import encoder.EncoderSurfaceInput;
import encoder.InputStateHub;
import encoder.ListenerTask;
import encoder.OutputHandler;
import encoder.StateNotifier;

import quirks.QuirkRegistry;

import future.PendingResult;

import futures.CompleterFuture;
import futures.FlowCollector;
import futures.SettableResult;

import checks.Guard;

import futureutil.CompletedFuture;
import futureutil.FutureSupport;

import executors.SerialExecutor;

import platform.EventMapper;
import platform.IntentFactory;

import surface.Pipeline;
import surface.SurfaceNode;

import effect.EffectPipeline;

import observable.StateValue;

import playback.PlayerEventRelay;
import playback.PlayerImpl;

import collect.FrozenList;
import collect.ItemCollection;
import collect.ItemList;

import source.PeriodKey;

import analytics.AnalyticsHub;

import compat.AudioRecordCompat;
import compat.QueueTracker;

import timeline.PeriodInfo;
import timeline.PlayerHandle;

import records.TaskRecord;

import tasks.PostedTask;

import sink.TrackReleaser;

import plugin.EventChannelHandler;

import audio.AudioCapture;
import audio.AudioCaptureController;
import audio.AudioStreamHolder;
import audio.RoutingListener;

import capture.FailureInfo;

import io.flutter.plugin.common.MethodChannel;

import app.runtime.ReplyCache;

import messaging.CodecHandle;
import messaging.DataSink;
import messaging.MessengerHandle;

import channel.ChannelBridge;

/**
 * Each case from 0 to 27 expects receiver, argOne and argTwo of particular types, and any other
 * caseIndex falls to the default branch, which treats them as a check controller, a check and a
 * web view. If caseIndex does not match the stored objects, run() fails with a ClassCastException
 * rather than doing nothing.
 */
public final class DispatchTask implements Runnable {
    // Selects which action run() performs.
    public final int caseIndex;
    /**
     * This is the object the action works on. In case 13 it holds a possibly null error instead,
     * and in case 27 a possibly null exception that selects the reply.
     */
    public final Object receiver;
    /**
     * This is the first argument, cast per case. Case 13 keeps the observer entry here and case 24
     * keeps the download task here.
     */
    public final Object argOne;
    /**
     * This is the second argument, cast per case. It is often the callback, executor or completer
     * that receives the action's outcome.
     */
    public final Object argTwo;

    /**
     * Builds the case 19 task, which applies the surface input to the pipeline's processor and
     * then completes argTwo either with null or with the runtime exception that was thrown.
     */
    public DispatchTask(Pipeline receiver, SurfaceInput argOne, FlowCollector argTwo) {
        this.caseIndex = 19;
        Map<String, Object> defaultParams = Collections.emptyMap();
        this.receiver = receiver;
        this.argOne = argOne;
        this.argTwo = argTwo;
    }

    /**
     * Builds the case 22 task. It applies the input to the effect pipeline's processor and
     * completes the collector with null or with the thrown runtime exception.
     */
    public DispatchTask(EffectPipeline receiver, SurfaceInput argOne, FlowCollector argTwo) {
        this.caseIndex = 22;
        Map<String, Object> defaultParams = Collections.emptyMap();
        this.receiver = receiver;
        this.argOne = argOne;
        this.argTwo = argTwo;
    }

    /**
     * Builds the case 9 task, which hands argOne as the message and argTwo as the cause to the
     * listener's onError in a single EncodeFailure.
     */
    public DispatchTask(EncoderListener receiver, int caseIndex, String argOne, Throwable argTwo) {
        this.caseIndex = 9;
        this.receiver = receiver;
        this.argOne = argOne;
        this.argTwo = argTwo;
    }

    /**
     * Keeps the payload and callback as the two arguments under the given case. Cases 17 and 18
     * use this shape and convert the payload through the static EventMapper.convert, so the mapper
     * instance is not kept.
     */
    public DispatchTask(CaptureCallbackSet receiver, EventMapper task, EventPayload payload, Object callback, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argOne = payload;
        this.argTwo = callback;
    }

    /**
     * The caller must pass a caseIndex whose branch expects these three objects' types. Otherwise
     * the casts in run() throw a ClassCastException.
     */
    public DispatchTask(Object receiver, Object argOne, Object argTwo, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argOne = argOne;
        this.argTwo = argTwo;
    }

    /**
     * Performs the chosen action once per call. Nothing records whether the task has already run,
     * so posting the same instance twice repeats its side effects.
     */
    @Override
    public final void run() {
        try {
            switch (this.caseIndex) {
                // Finishes the parent's deferred transition of the child view before telling the
                // fence's listener that the fence is complete. That order means the listener only
                // ever sees the view after its transition has ended.
                case 0: {
                    ViewGroup receiver = (ViewGroup) this.receiver;
                    View argOne = (View) this.argOne;
                    OwnerFence argTwo = (OwnerFence) this.argTwo;
                    receiver.endViewTransition(argOne);
                    ((FenceListener) argTwo.effectInfo.listener).onComplete(argTwo);
                    break;
                }
                // Records argOne as the store's current name. If the request carries an item, it
                // files the item under the request id in the engine table and marks the engine
                // dirty, then refreshes.
                case 1: {
                    Controller receiver = (Controller) this.receiver;
                    String argOne = (String) this.argOne;
                    Request argTwo = (Request) this.argTwo;
                    Store store = (Store) receiver.holder.value;
                    Engine engine = store.engine;
                    store.currentName = argOne;
                    Item payload = argTwo.getItem();
                    // With no item only the name changes, but the engine still refreshes below.
                    if (payload != null) {
                        Table table = engine.table;
                        int requestId = argTwo.getId();
                        // An item filed under an id already in the table replaces the earlier one,
                        // and the dirty flag tells the following refresh that the table changed.
                        table.entries.byId.put(requestId, payload);
                        engine.dirty = true;
                    }
                    engine.refresh();
                    break;
                }
                // Forwards a client certificate request from the web view to the Dart side over a
                // Flutter message channel. The wrapper, the web view and the request travel
                // together as a three-element list.
                case 2: {
                    WebViewClientWrapper receiver = (WebViewClientWrapper) this.receiver;
                    WebView argOne = (WebView) this.argOne;
                    ClientCertRequest argTwo = (ClientCertRequest) this.argTwo;
                    WebViewClientApi api = receiver.api;
                    ValueConverter replyCallback = new ValueConverter(14);
                    // These getClass() calls act as null checks: a null api, view or request
                    // throws a NullPointerException here, before anything is sent.
                    api.getClass();
                    argOne.getClass();
                    argTwo.getClass();
                    ProxyApiRegistrar registrar = api.registrar;
                    registrar.getClass();
                    // Only instances registered in the instance manager can be named across the
                    // channel, so nothing is sent for a wrapper that is unknown there.
                    if (!((InstanceManager) registrar.instanceManager).containsInstance(receiver)) {
                        new PigeonError("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                        break;
                    } else {
                        MessengerHandle messenger = (MessengerHandle) registrar.messenger;
                        CodecHandle codec = registrar.codec();
                        // The channel name must equal the one the Dart side listens on for this
                        // callback. The reply comes back through the ReplyWrapper, with the
                        // converter as its callback.
                        new ChannelBridge(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, null).send(kotlin.collections.CollectionsKt.listOf(new Object[]{receiver, argOne, argTwo}), new ReplyWrapper(17, replyCallback));
                        break;
                    }
                }
                // Follows the same flow as case 2 for a resource loading request, but on its own
                // channel name and with reply code 18 instead of 17.
                case 3: {
                    WebViewClientWrapper receiver = (WebViewClientWrapper) this.receiver;
                    WebView argOne = (WebView) this.argOne;
                    WebResourceRequest argTwo = (WebResourceRequest) this.argTwo;
                    WebViewClientApi api = receiver.api;
                    ValueConverter replyCallback = new ValueConverter(14);
                    api.getClass();
                    argOne.getClass();
                    argTwo.getClass();
                    ProxyApiRegistrar registrar = api.registrar;
                    registrar.getClass();
                    if (!((InstanceManager) registrar.instanceManager).containsInstance(receiver)) {
                        new PigeonError("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                        break;
                    } else {
                        MessengerHandle messenger = (MessengerHandle) registrar.messenger;
                        CodecHandle codec = registrar.codec();
                        new ChannelBridge(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null).send(kotlin.collections.CollectionsKt.listOf(new Object[]{receiver, argOne, argTwo}), new ReplyWrapper(18, replyCallback));
                        break;
                    }
                }
                // Services a new surface request for the recorder in four steps: decide whether to
                // ignore it, build an encoder config from the current media spec, apply the
                // default data space when needed, and then configure and install a fresh encoder
                // session.
                case 4: {
                    RecorderState recorderState = (RecorderState) this.receiver;
                    OutputListener recorderListener = (OutputListener) this.argOne;
                    BiometricSession settings = (BiometricSession) this.argTwo;
                    // A request whose future is already done is always ignored, whatever state the
                    // session is in.
                    boolean ignoreRequest = recorderListener.request.future.isDone();
                    if (!ignoreRequest) {
                        EncoderSession currentSession = recorderState.recorder.encoderSession;
                        // Session ordinals 1 and 3 ignore the request only when it is the one the
                        // current session already holds and no persistent recording is running.
                        // Ordinals 0, 2 and 4 accept it, and any other ordinal reports an
                        // unhandled state and leaves the case.
                        int sessionState = StateUtil.ordinal(currentSession.state);
                        if (sessionState == 1 || sessionState == 3) {
                            ignoreRequest = currentSession.surfaceRequest == recorderListener && !recorderState.recorder.isPersistentRecording();
                        } else if (sessionState != 0 && sessionState != 2 && sessionState != 4) {
                            Failures.fail(String.valueOf(currentSession.state), " is not handled", "State ");
                            break;
                        }
                    }
                    if (ignoreRequest) {
                        ComparatorFactory.warn("Recorder", "Ignore the SurfaceRequest " + recorderListener + " isServiced: " + recorderListener.request.future.isDone() + " VideoEncoderSession: " + recorderState.recorder.encoderSession + " has been configured with a persistent in-progress recording.");
                        break;
                    }
                    RecorderCore recorder = recorderState.recorder;
                    // The new session shares the recorder's encoder factory and both of its
                    // executors. It replaces the current session only after configuration has been
                    // started further down.
                    EncoderSession newSession = new EncoderSession(recorder.encoderFactory, recorder.sequentialExecutor, recorder.executor);
                    EncoderProfile videoProfile = (EncoderProfile) RecorderCore.currentValue(recorderState.recorder.mediaSpecSource);
                    SurfaceInput configuredSurface = recorderListener.surfaceInput;
                    // Resolves a mime type, and when one is available an encoder profile, from the
                    // current video profile, the recorder's video capabilities and the surface
                    // input.
                    MimeInfo interim = MimeResolver.resolve(videoProfile, recorderState.recorder.videoCapabilities, configuredSurface);
                    SurfaceSpec spec = videoProfile.videoSpec;
                    settings.getClass();
                    spec.getClass();
                    Size surfaceSize = recorderListener.size;
                    surfaceSize.getClass();
                    Range fpsRange = recorderListener.frameRateRange;
                    fpsRange.getClass();
                    ConfigSupplier inputConfigProvider;
                    // With a resolved profile, the config comes from a ConfigRequest that holds
                    // that profile. Without one, DefaultConfigSupplier builds it from the mime
                    // type, argTwo, the spec, the size, the surface input and the frame rate range
                    // alone.
                    if (interim.profile != null) {
                        String mimeType = interim.mimeType;
                        settings.getClass();
                        spec.getClass();
                        surfaceSize.getClass();
                        EncoderProfileData encoderProfile = interim.profile;
                        encoderProfile.getClass();
                        configuredSurface.getClass();
                        fpsRange.getClass();
                        ConfigRequest result = new ConfigRequest();
                        result.mimeType = mimeType;
                        result.timebase = settings;
                        result.videoSpec = spec;
                        result.surfaceSize = surfaceSize;
                        result.profile = encoderProfile;
                        result.surfaceInput = configuredSurface;
                        result.frameRateRange = fpsRange;
                        inputConfigProvider = result;
                    } else {
                        inputConfigProvider = new DefaultConfigSupplier(interim.mimeType, settings, spec, surfaceSize, configuredSurface, fpsRange);
                    }
                    // Both supplier kinds build the encoder config through get(), so everything
                    // after this point is the same whichever one was chosen.
                    EncoderConfig result = (EncoderConfig) inputConfigProvider.get();
                    boolean requiresQuirk = recorderState.recorder.dataSpaceQuirkEnabled;
                    // Only an unspecified data space is replaced, and only when the recorder
                    // enables the quirk and the registry reports it for the device. The builder
                    // copies every field and then overrides dataSpace, so nothing else in the
                    // config changes.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(result.dataSpace, DataSpace.UNSPECIFIED)) {
                        MediaCodecDefaultDataSpaceQuirk quirk = (MediaCodecDefaultDataSpaceQuirk) QuirkRegistry.instance.get(MediaCodecDefaultDataSpaceQuirk.class);
                        if (requiresQuirk && quirk != null) {
                            DataSpace defaultDataSpace = DataSpace.QUIRK_DEFAULT;
                            EncoderConfigBuilder b = new EncoderConfigBuilder();
                            b.mimeType = result.mimeType;
                            b.profile = result.profile;
                            b.inputTimebase = result.inputTimebase;
                            b.resolution = result.resolution;
                            b.colorFormat = result.colorFormat;
                            b.dataSpace = result.dataSpace;
                            b.frameRate = result.frameRate;
                            b.captureFrameRate = result.captureFrameRate;
                            b.keyFrameInterval = result.keyFrameInterval;
                            b.bitrate = result.bitrate;
                            b.dataSpace = defaultDataSpace;
                            result = b.build();
                        }
                    }
                    // The recorder keeps the final config whether or not the quirk changed it.
                    recorderState.recorder.encoderConfig = result;
                    RecorderCore recorder2 = recorderState.recorder;
                    EncoderSession session = newSession;
                    OutputListener originalRequest = recorderListener;
                    PendingResult configurationFuture;
                    // configure() is valid only for a session in ordinal 0: it moves the session
                    // to state 2 and binds the request. Any other state yields a future that has
                    // already failed with an IllegalStateException naming that state.
                    switch (StateUtil.ordinal(session.state)) {
                        case 0: {
                            session.state = 2;
                            session.surfaceRequest = originalRequest;
                            ComparatorFactory.debug("VideoEncoderSession", "Create VideoEncoderSession: " + session);
                            // Both lifecycle futures, released and ready-to-release, are built the
                            // same way. A collector gets its own cancellation result and is
                            // wrapped in a CompleterFuture, and the collector is stored on the
                            // session so the session can complete it later. An exception while
                            // attaching fails that future straight away.
                            FlowCollector releaseFlow = new FlowCollector();
                            releaseFlow.cancellationFuture = new SettableResult();
                            CompleterFuture releaseCompleter = new CompleterFuture(releaseFlow);
                            releaseFlow.future = releaseCompleter;
                            releaseFlow.tag = Builders.class;
                            try {
                                session.releasedCompleter = releaseFlow;
                                releaseFlow.tag = "ReleasedFuture " + session;
                            } catch (Exception e) {
                                releaseCompleter.setException(e);
                            }
                            session.releasedFuture = releaseCompleter;
                            FlowCollector readyToReleaseFlow = new FlowCollector();
                            readyToReleaseFlow.cancellationFuture = new SettableResult();
                            CompleterFuture readyToReleaseCompleter = new CompleterFuture(readyToReleaseFlow);
                            readyToReleaseFlow.future = readyToReleaseCompleter;
                            readyToReleaseFlow.tag = Builders.class;
                            try {
                                session.readyToReleaseCompleter = readyToReleaseFlow;
                                readyToReleaseFlow.tag = "ReadyToReleaseFuture " + session;
                            } catch (Exception e) {
                                readyToReleaseCompleter.setException(e);
                            }
                            session.readyToReleaseFuture = readyToReleaseCompleter;
                            // The encoder is created through EncoderCreation. The handler added
                            // here sees the outcome on the session's executor, and the recorder
                            // watches a separate future derived from the creation future.
                            CompleterFuture creationFuture = Guard.toFuture(new EncoderCreation(session, originalRequest, result));
                            FutureSupport.addCallback(creationFuture, new DelegatingHandler(12, session), session.executor);
                            configurationFuture = FutureSupport.detach(creationFuture);
                            break;
                        }
                        default:
                            String message = "configure() shouldn't be called in ".concat(String.valueOf(session.state));
                            IllegalStateException exception = new IllegalStateException(message);
                            configurationFuture = new CompletedFuture(1, exception);
                    }
                    // The new session is installed before configuration finishes, so any later
                    // surface request is checked against it. The recorder's callback then runs on
                    // the recorder's sequential executor.
                    recorder2.encoderSession = session;
                    FutureSupport.addCallback(configurationFuture, new CallbackTask(recorderState, session, 15, false), recorderState.recorder.sequentialExecutor);
                    break;
                }
                // Cancels a pending surface update. This must happen on the main thread: it sets
                // the cancelled flag, then removes the update from both the pending list and the
                // active collection.
                case 5: {
                    AtomicBoolean receiver = (AtomicBoolean) this.receiver;
                    Environments argOne = (MutableEnvironments) this.argOne;
                    SurfaceUpdate argTwo = (SurfaceUpdate) this.argTwo;
                    Guard.checkState("Surface update cancellation should only occur on main thread.", IntentFactory.isMainThread());
                    // The flag is set before removal, so holders of the AtomicBoolean see the
                    // cancellation even if the update is no longer in either collection.
                    receiver.set(true);
                    ((ArrayList) argOne.surfaceState.pendingUpdates).remove(argTwo);
                    argOne.activeUpdates.remove(argTwo);
                    break;
                }
                // Emits the name and value to the event sink when one is attached. If no sink is
                // attached, the event is dropped with no error.
                case 6: {
                    EventChannelHandler receiver = (EventChannelHandler) this.receiver;
                    String argOne = (String) this.argOne;
                    Serializable argTwo = (Serializable) this.argTwo;
                    DataSink dataSink = receiver.sink;
                    if (dataSink != null) {
                        dataSink.emit(argOne, argTwo, null);
                        break;
                    } else {
                        break;
                    }
                }
                // Stores the callback and its executor only while capture is in ordinal 0, that
                // is, before it has started. In ordinals 1 and 2 the code instead passes the
                // message that registration must come before start, and the callback stays as it
                // was; later ordinals do nothing.
                case 7: {
                    AudioCapture receiver = (AudioCapture) this.receiver;
                    Executor executor = (Executor) this.argOne;
                    CallbackTask listener = (CallbackTask) this.argTwo;
                    switch (StateUtil.ordinal(receiver.state)) {
                        case 0:
                            receiver.callbackExecutor = executor;
                            receiver.callback = listener;
                            break;
                        case 1:
                        case 2:
                            org.chromium.net.impl.f_2.g("The audio recording callback must be registered before the audio source is started.");
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Sets the audio stream's callback and serial executor. The stream must be neither
                // started nor released, and each violation throws before any field changes.
                case 8: {
                    AudioCaptureController receiver = (AudioCaptureController) this.receiver;
                    DelegatingHandler argOne = (DelegatingHandler) this.argOne;
                    SerialExecutor argTwo = (SerialExecutor) this.argTwo;
                    AudioStreamHolder audioStream = receiver.stream;
                    Guard.checkState("AudioStream can not be started when setCallback.", !audioStream.started.get());
                    audioStream.checkNotReleased();
                    audioStream.callback = argOne;
                    audioStream.callbackExecutor = argTwo;
                    // On API 29 and above, the routing listener is registered again so that it
                    // reports on the new executor. The old registration is removed, the listener
                    // is created only once and then reused, and it is added with argTwo.
                    if (Build.VERSION.SDK_INT >= 29) {
                        RoutingListener routedListener = audioStream.routingListener;
                        if (routedListener != null) {
                            AudioRecordCompat.removeRoutingListener(audioStream.audioRecord, routedListener);
                        }
                        if (audioStream.routingListener == null) {
                            audioStream.routingListener = new RoutingListener(audioStream);
                        }
                        AudioRecordCompat.addRoutingListener(audioStream.audioRecord, argTwo, audioStream.routingListener);
                        break;
                    }
                    break;
                }
                case 9: {
                    EncoderListener receiver = (EncoderListener) this.receiver;
                    String argOne = (String) this.argOne;
                    Throwable argTwo = (Throwable) this.argTwo;
                    receiver.onError(new EncodeFailure(argOne, argTwo));
                    break;
                }
                // Finishes a codec stop. Unless the encoder is in state 8, it flushes or stops
                // MediaCodec, then runs the caller's callback and moves on according to the state
                // it was in before.
                case 10: {
                    CodecEncoder receiver = (CodecEncoder) this.receiver;
                    ArrayList argOne = (ArrayList) this.argOne;
                    Runnable argTwo = (Runnable) this.argTwo;
                    if (receiver.state != 8) {
                        if (!argOne.isEmpty()) {
                            ComparatorFactory.debug(receiver.tag, "encoded data and input buffers are returned");
                        }
                        // With surface input, and when flushing is allowed and the crash quirk is
                        // absent, the codec is flushed (or stopped when stopInsteadOfFlush is set)
                        // and marked prepared. Other inputs are always stopped and are not marked
                        // prepared by this step.
                        if ((receiver.input instanceof EncoderSurfaceInput) && !receiver.flushDisabled && QuirkRegistry.instance.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) == null) {
                            if (receiver.stopInsteadOfFlush) {
                                ComparatorFactory.debug(receiver.tag, "mMediaCodec.stop()");
                                receiver.mediaCodec.stop();
                            } else {
                                ComparatorFactory.debug(receiver.tag, "mMediaCodec.flush()");
                                receiver.mediaCodec.flush();
                            }
                            receiver.codecPrepared = true;
                        } else {
                            ComparatorFactory.debug(receiver.tag, "mMediaCodec.stop()");
                            receiver.mediaCodec.stop();
                        }
                    }
                    // The callback runs after MediaCodec has stopped or been flushed but before
                    // the state changes, so it still sees the previous state.
                    argTwo.run();
                    int prevState = receiver.state;
                    // A previous state of 7 releases the encoder. Otherwise the encoder is reset
                    // unless it is still prepared, then set to state 1, and previous states 5 and
                    // 6 start it again. For example, prevState 6 leads to setState(1), start() and
                    // then pause().
                    if (prevState == 7) {
                        receiver.release();
                        break;
                    } else {
                        if (!receiver.codecPrepared) {
                            receiver.reset();
                        }
                        receiver.setState(1);
                        if (prevState == 5 || prevState == 6) {
                            receiver.start();
                            if (prevState != 6) {
                                break;
                            } else {
                                receiver.pause();
                                break;
                            }
                        }
                    }
                    break;
                }
                // Adds the listener together with its executor and posts the current state to it
                // at once, so a new listener does not wait for the next change. Adding the same
                // listener again replaces its executor in the map.
                case 11: {
                    InputStateHub receiver = (InputStateHub) this.receiver;
                    ListenerRegistration listener = (ListenerRegistration) this.argOne;
                    Executor argTwo = (Executor) this.argTwo;
                    Map listeners = receiver.listeners;
                    listener.getClass();
                    argTwo.getClass();
                    listeners.put(listener, argTwo);
                    StateValue currentState = receiver.currentState;
                    argTwo.execute(new StateNotifier(listener, currentState));
                    break;
                }
                // Notifies the listener on its executor unless the encoder is in state 8. If the
                // executor rejects the task, the failure is logged and this notification is lost.
                case 12: {
                    OutputHandler receiver = (OutputHandler) this.receiver;
                    Executor argOne = (Executor) this.argOne;
                    EncoderListener argTwo = (EncoderListener) this.argTwo;
                    CodecEncoder encoder = receiver.encoder;
                    if (encoder.state != 8) {
                        try {
                            Objects.requireNonNull(argTwo);
                            argOne.execute(new ListenerTask(argTwo, 1));
                        } catch (RejectedExecutionException e) {
                            ComparatorFactory.error(encoder.tag, "Unable to post to the supplied executor.", e);
                        }
                        break;
                    } else {
                        break;
                    }
                }
                // Here the receiver field holds the error, argOne the observer entry and argTwo
                // the results. A non-null error takes priority, and in that case the results are
                // not delivered.
                case 13: {
                    Throwable error = (Throwable) this.receiver;
                    ObserverEntry receiver = (ObserverEntry) this.argOne;
                    List results = (List) this.argTwo;
                    if (error != null) {
                        receiver.observer.onError(error);
                        break;
                    } else {
                        receiver.observer.onResults(results);
                        break;
                    }
                }
                // Finds the first camera descriptor whose id equals argTwo and passes the observer
                // to j on that camera's state live data. No match, or null live data, does
                // nothing, and an IllegalArgumentException raised during the search or the call is
                // swallowed.
                case 14: {
                    ArrayList receiver = (ArrayList) this.receiver;
                    androidx.lifecycle.d0_2 observer = (androidx.lifecycle.d0_2) this.argOne;
                    String argTwo = (String) this.argTwo;
                    try {
                        int size = receiver.size();
                        CameraDescriptor match = null;
                        for (int i = 0; i < size; i++) {
                            CameraDescriptor candidate = (CameraDescriptor) receiver.get(i);
                            if (kotlin.jvm.internal.Intrinsics.areEqual(candidate.getCameraId(), argTwo)) {
                                match = candidate;
                                break;
                            }
                        }
                        if (match != null) {
                            androidx.lifecycle.c0_2 liveData = match.getCameraState();
                            if (liveData != null) {
                                liveData.j(observer);
                                break;
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                    break;
                }
                // Loads the broadcast items into the analytics queue tracker. A non-empty list
                // also sets the reading key to its first item and the playing key to argTwo.
                case 15: {
                    PlayerEventRelay receiver = (PlayerEventRelay) this.receiver;
                    ItemCollection argOne = (ItemCollection) this.argOne;
                    PeriodKey argTwo = (PeriodKey) this.argTwo;
                    AnalyticsHub broadcast = receiver.hub;
                    ItemList broadcastItems = argOne.items();
                    QueueTracker receiverHelper = broadcast.queueTracker;
                    PlayerHandle currentItem = broadcast.player;
                    currentItem.getClass();
                    receiverHelper.getClass();
                    receiverHelper.queue = FrozenList.copyOf(broadcastItems);
                    if (!broadcastItems.isEmpty()) {
                        receiverHelper.readingKey = (PeriodKey) broadcastItems.get(0);
                        PeriodKey e = argTwo;
                        e.getClass();
                        receiverHelper.playingKey = e;
                    }
                    // The current key is computed only when none is set yet, from the player, the
                    // queue, the reading key and the period. Then the tracker is refreshed from
                    // the player's current timeline.
                    if (((PeriodKey) receiverHelper.currentKey) == null) {
                        receiverHelper.currentKey = QueueTracker.findCurrent(currentItem, (FrozenList) receiverHelper.queue, (PeriodKey) receiverHelper.readingKey, (PeriodInfo) receiverHelper.period);
                    }
                    receiverHelper.updateTimeline(((PlayerImpl) currentItem).currentTimeline());
                    break;
                }
                // Flushes and releases the track. Whether or not that succeeds, it posts the
                // record back to the handler if the handler's thread is still alive, and then
                // lowers the shared pending count.
                case 16: {
                    AudioTrack receiver = (AudioTrack) this.receiver;
                    Handler handler = (Handler) this.argOne;
                    TaskRecord argTwo = (TaskRecord) this.argTwo;
                    try {
                        receiver.flush();
                        receiver.release();
                    } finally {
                        if (handler.getLooper().getThread().isAlive()) {
                            handler.post(new PostedTask(13, argTwo));
                        }
                        // The lock keeps the count and the executor consistent across threads. The
                        // release that brings the count to 0 shuts the shared executor down and
                        // clears the field.
                        synchronized (TrackReleaser.lock) {
                            int i2 = TrackReleaser.pendingCount - 1;
                            TrackReleaser.pendingCount = i2;
                            if (i2 == 0) {
                                ExecutorService executor = TrackReleaser.executor;
                                executor.getClass();
                                executor.shutdown();
                                TrackReleaser.executor = null;
                            }
                        }
                    }
                    break;
                }
                // Converts the event payload and passes it, together with the capture event, to
                // the completion callback.
                case 17: {
                    ((CaptureCallbackSet) this.receiver).onCaptureCompleted(EventMapper.convert((EventPayload) this.argOne), (CaptureEvent) this.argTwo);
                    break;
                }
                // Converts the payload and passes it, together with the failure info, to the
                // failure callback.
                case 18: {
                    ((CaptureCallbackSet) this.receiver).onCaptureFailed(EventMapper.convert((EventPayload) this.argOne), (FailureInfo) this.argTwo);
                    break;
                }
                // Applies the input to the pipeline's processor and completes the collector with
                // null. A runtime exception fails the collector instead, while an Error still
                // propagates out of run().
                case 19: {
                    Pipeline receiver = (Pipeline) this.receiver;
                    SurfaceInput input = (SurfaceInput) this.argOne;
                    Map emptyMap = Collections.emptyMap();
                    FlowCollector completer = (FlowCollector) this.argTwo;
                    try {
                        receiver.processor.apply(input);
                        completer.set(null);
                    } catch (RuntimeException e) {
                        completer.setException(e);
                    }
                    break;
                }
                // Runs argOne when the pipeline is already released and argTwo otherwise, so
                // exactly one of the two runnables runs.
                case 20: {
                    Pipeline receiver = (Pipeline) this.receiver;
                    Runnable argOne = (Runnable) this.argOne;
                    Runnable argTwo = (Runnable) this.argTwo;
                    if (receiver.released) {
                        argOne.run();
                    } else {
                        argTwo.run();
                    }
                    break;
                }
                case 21: {
                    ((ChannelBridge) this.receiver).updateNode((SurfaceNode) this.argOne, (Map.Entry) this.argTwo);
                    break;
                }
                // Behaves like case 19 for the effect pipeline: the processor's runtime failures
                // go to the completer instead of being thrown.
                case 22: {
                    EffectPipeline receiver = (EffectPipeline) this.receiver;
                    SurfaceInput input = (SurfaceInput) this.argOne;
                    Map emptyMap = Collections.emptyMap();
                    FlowCollector completer = (FlowCollector) this.argTwo;
                    try {
                        receiver.processor.apply(input);
                        completer.set(null);
                    } catch (RuntimeException e) {
                        completer.setException(e);
                    }
                    break;
                }
                // Behaves like case 20 for the effect pipeline: argOne runs if it is released,
                // otherwise argTwo runs.
                case 23: {
                    EffectPipeline receiver = (EffectPipeline) this.receiver;
                    Runnable argOne = (Runnable) this.argOne;
                    Runnable argTwo = (Runnable) this.argTwo;
                    if (receiver.released) {
                        argOne.run();
                    } else {
                        argTwo.run();
                    }
                    break;
                }
                // Reads the download target back, up to expectedBytes, using positional reads and
                // publishing progress in downloadedBytes. It then records the outcome, clears the
                // tracker and signals completion.
                case 24: {
                    CopyTracker receiver = (CopyTracker) this.receiver;
                    DownloadTask argOne = (DownloadTask) this.argOne;
                    ResultHandler argTwo = (ResultHandler) this.argTwo;
                    long startTime = System.nanoTime();
                    try {
                        try {
                            // A cancelled task, or an expectedBytes of zero or less, skips reading
                            // entirely but still runs every finally step below.
                            if (!argOne.cancelled && argOne.expectedBytes > 0) {
                                RandomAccessFile raf = new RandomAccessFile(argOne.target, "r");
                                try {
                                    long bytesCopied = 0;
                                    FileChannel channel = raf.getChannel();
                                    // A single 8 MiB direct buffer is reused for every read, and
                                    // its limit is cut for the last chunk so reading never goes
                                    // past expectedBytes. For example, an expectedBytes of 20 MiB
                                    // is read as 8 MiB, 8 MiB and then one chunk with a limit of
                                    // 4194304.
                                    ByteBuffer buffer = ByteBuffer.allocateDirect(8 * 1024 * 1024);
                                    while (!argOne.cancelled && bytesCopied < argOne.expectedBytes) {
                                        buffer.clear();
                                        long remaining = argOne.expectedBytes - bytesCopied;
                                        if (remaining < buffer.capacity()) {
                                            buffer.limit((int) remaining);
                                        }
                                        // Each read names its file offset explicitly, so the
                                        // channel's own position is not used. A result of 0 or -1
                                        // ends the loop before expectedBytes is reached.
                                        int read = channel.read(buffer, bytesCopied);
                                        if (read <= 0) {
                                            break;
                                        }
                                        bytesCopied += read;
                                        argOne.downloadedBytes = bytesCopied;
                                    }
                                } catch (Throwable t) {
                                    // Closes the file, attaching any failure from close as a
                                    // suppressed exception, before the original failure is
                                    // rethrown.
                                    kotlin.io.CloseableKt.closeFinally(raf, t);
                                    throw t;
                                }
                                raf.close();
                            }
                        } catch (Exception e) {
                            // When the exception has no message, the error text falls back to the
                            // exception's simple class name, so it is never null here.
                            argOne.errorMessage = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                        } finally {
                            // Stores the elapsed time in milliseconds. For example, 1,500,000,000
                            // ns divided by 1,000,000 gives 1500.
                            argOne.totalBytes = (System.nanoTime() - startTime) / 1000000;
                            // Clears the tracker's slot only if it still holds this task. The loop
                            // retries while compareAndSet fails but the slot still equals argOne,
                            // and stops as soon as another task has taken the slot.
                            AtomicReference tracked = (AtomicReference) receiver.activeTask;
                            while (true) {
                                if (tracked.compareAndSet(argOne, null)) {
                                    break;
                                }
                                if (tracked.get() != argOne) {
                                    break;
                                }
                            }
                        }
                    } finally {
                        // The latch is released before the result handler runs, so waiters are
                        // freed even if the handler throws. Handler exceptions are ignored and do
                        // not escape run().
                        argOne.done.countDown();
                        try {
                            argTwo.invoke(argOne);
                        } catch (Exception ignored) {}
                    }
                    break;
                }
                // Streams the process's standard output as UTF-8 lines and appends each non-blank
                // line to the output log. It reports a parsed progress pair to argTwo only when
                // that pair differs from the last one reported.
                case 25: {
                    Process receiver = (Process) this.receiver;
                    SpriteRuntime argOne = (SpriteRuntime) this.argOne;
                    MultiFunction argTwo = (MultiFunction) this.argTwo;
                    BufferedReader reader;
                    try {
                        InputStream stdout = receiver.getInputStream();
                        stdout.getClass();
                        InputStreamReader inputReader = new InputStreamReader(stdout, kotlin.text.Charsets.UTF_8);
                        reader = new BufferedReader(inputReader, 8192);
                    } catch (Exception ignored) {
                        break;
                    }
                    // Failures while reading or closing are swallowed, so the task ends quietly if
                    // the stream breaks partway through.
                    try {
                        try {
                            for (Iterator iterator = kotlin.io.TextStreamsKt.lineSequence(reader).iterator(); iterator.hasNext();) {
                                String line = (String) iterator.next();
                                if (kotlin.text.StringsKt.isBlank(line)) {
                                    continue;
                                }
                                argOne.outputLog.append(line);
                                kotlin.Pair ratio = ProgressParser.parseProgress(line);
                                if (ratio != null) {
                                    int current = ((Number) ratio.getFirst()).intValue();
                                    int total = ((Number) ratio.getSecond()).intValue();
                                    // Starting from a different stored pair, lines that parse as
                                    // 3/10, 3/10 and 4/10 invoke argTwo twice, with (3,10) and
                                    // then (4,10).
                                    if (current != argOne.lastCurrent || total != argOne.lastTotal) {
                                        argOne.lastCurrent = current;
                                        argOne.lastTotal = total;
                                        argTwo.invoke(current, total);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            kotlin.io.CloseableKt.closeFinally(reader, t);
                            throw t;
                        }
                        reader.close();
                    } catch (Exception ignored) {
                    }
                    break;
                }
                // Tears down the call by stopping playback and the microphone and leaving call
                // mode, logging a warning instead of throwing if any step fails. It then posts a
                // follow-up action with the service and argTwo to the main thread in every case.
                case 26: {
                    Context receiver = (Context) this.receiver;
                    SpriteCallService service = (SpriteCallService) this.argOne;
                    String what = (String) this.argTwo;
                    try {
                        SpriteAudio.INSTANCE.stopPlayback();
                        SpriteAudio.INSTANCE.stopMic();
                        receiver.getClass();
                        SpriteAudio.setCallMode(receiver, false);
                    } catch (Exception e) {
                        android.util.Log.w("SpriteRuntime", "call teardown: " + e.getMessage());
                    }
                    Handler mainHandler = MainBridge.handler;
                    MainBridge.post(new ActionTask(11, service, what));
                    break;
                }
                case 27: {
                    // Answers a method channel call exactly once. A non-null exception becomes an
                    // error reply carrying its code and message, and otherwise the bytes are sent
                    // as the success value.
                    CatalogException receiver = (CatalogException) this.receiver;
                    MethodChannel.Result reply = (MethodChannel.Result) this.argOne;
                    byte[] data = (byte[]) this.argTwo;
                    if (receiver != null) {
                        reply.error(receiver.code, receiver.getMessage(), null);
                    } else {
                        reply.success(data);
                    }
                    break;
                }
                default: {
                    // Starts the page check only when argOne is still the controller's current job
                    // and has neither finished nor started. Marking it started first means a
                    // repeated post of the same check does nothing.
                    SpriteCheckController receiver = (SpriteCheckController) this.receiver;
                    WebCheck argOne = (WebCheck) this.argOne;
                    WebView argTwo = (WebView) this.argTwo;
                    ReplyCache holder = receiver.activeJob;
                    WebCheck active = (WebCheck) holder.current;
                    if (active == argOne && !argOne.finished && !argOne.started) {
                        argOne.started = true;
                        JSONObject params = new JSONObject();
                        String source = (String) argOne.source;
                        JSONObject put = params.put("source", source);
                        String path = (String) argOne.path;
                        JSONObject put2 = put.put("path", path);
                        // The script calls window.spriteCheckStart with a JSON object of source
                        // and path, for example {"source":"a","path":"b"}. The result callback is
                        // null, so no value is read back from the page.
                        String script = "window.spriteCheckStart(" + put2 + ")";
                        argTwo.evaluateJavascript(script, null);
                    }
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves run() as the same object rather than wrapped
            // in another exception.
            throw DispatchTask.<RuntimeException>sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type lets the caller write throw in front of the call.
        throw (T) thrown;
    }
}
