/*
 * Routes calls from many single-method callback interfaces to one stored receiver object, choosing
 * the behaviour by an integer kind fixed at construction. Some paths answer platform channel
 * calls: they register an instance and reply with a wrapped value or an error triple, or they turn
 * a reply list into a Result stored on a BlobStore. Other paths handle camera images and camera or
 * repository shutdown, buffer encoded frames, start a deferred fetch, or forward values, events
 * and listeners. Each method casts target to the type its kind implies, so a kind and target that
 * don't match fail with a ClassCastException at the first call.
 */
package app.bridge;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebStorage;

import androidx.credentials.playservices.HiddenActivity;

import app.dispatch.CaptureFailure;
import app.dispatch.CaptureRequest;
import app.imaging.CameraController;
import app.imaging.ComparatorFactory;
import app.imaging.ControlState;
import app.imaging.FrameListener;
import app.imaging.ImageFrame;
import app.imaging.ImagingError;
import app.imaging.NpuRuntime;
import app.imaging.StreamListener;
import app.mls.Builders;
import app.vault.VaultFetcher;
import app.vault.VaultTask;
import buffer.Buffer;
import buffer.Entry;
import buffer.Frame;
import callback.Handler;
import camera.Environments;
import camera.ImageAvailableListener;
import camera.ImageReader;
import camera.Releasable;
import camera.Repository;
import camera.TagBundle;
import capture.CaptureNode;
import codec.Codec;
import completion.DoneFutures;
import concurrency.SpriteSupport;
import convert.Converter;
import delivery.Dispatcher;
import dispatch.DispatchTask;
import events.Event;
import events.Listener;
import flow.FlowCollector;
import flow.FlowSource;
import flow.Subscription;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import messaging.Reply;
import outcome.ErrorResult;
import outcome.Result;
import outcome.VoidValue;
import pending.PendingFuture;
import playback.Stream;
import playbackGeneration.IntentFactory;
import processing.Key;
import processing.Processor;
import promise.FutureFactory;
import response.Responder;
import routing.Router;
import scheduling.Scheduler;
import sinks.ValueSink;
import sinks.ViewFilter;
import stream.PendingTask;
import stream.Sink;
import stream.Source;
import task.Loader;
import task.Task;
import kotlin.collections.CollectionsKt;

/**
 * One instance serves only the interface method that its kind selects. Methods that don't read
 * kind, such as isViewOfAnyType, apply, forwardEvent and setListener, cast target the same way
 * whatever kind was given.
 */
public final class DispatchHandler implements ViewFilter, ValueSink, NpuRuntime, FlowSource, Handler, ImageAvailableListener, Router, Converter, Listener {
    // Selects which of the bundled behaviours this instance performs.
    public final int kind;
    /**
     * The receiver for every method, shared by all kinds; its runtime type must match what the
     * chosen kind casts it to.
     */
    public final Object target;

    /**
     * Fixes kind at 10, so runTask takes the video stream-update path on the given callback
     * object; the source argument is not stored.
     */
    public DispatchHandler(Source source, Environments onGetImageCallback) {
        this.kind = 10;
        this.target = onGetImageCallback;
    }

    @Override
    public final boolean isViewOfAnyType(View view) {
        // Target holds the accepted view classes. For example, with {TextView.class, Button.class}
        // and a Button, the first check fails and the second returns true; an empty array always
        // gives false.
        Class[] classes = (Class[]) this.target;
        int length = classes.length;
        int i = 0;
        while (i < length) {
            int next = i + 1;
            if (classes[i].isInstance(view)) {
                return true;
            }
            i = next;
        }
        return false;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 21:
                // Kind 21 encodes the frame's payload with its key and stores it as a timestamped
                // entry in the buffer.
                Buffer buffer = (Buffer) this.target;
                Frame frame = (Frame) obj;
                long timestamp = frame.timestamp;
                Key key = frame.key;
                Entry entry = new Entry(timestamp, Codec.encode(frame.payload, key));
                // The entry is added before the limit check, so a frame that is held back is still
                // kept in buffer.entries. With a limit of 1000, a frame at position 500 is stored
                // but not emitted, while one at position 1000 is stored and emitted.
                buffer.entries.add(entry);
                // Emit right away unless a limit is set and the frame lies before it.
                if (buffer.limit != -9223372036854775807L && frame.position < buffer.limit) {
                    return;
                }
                buffer.emit(entry);
                return;
            default:
                ((Processor) this.target).process((Frame) obj);
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        // The incoming object must be a Long; the Loader's result is returned as is.
        return ((Loader) this.target).load((Long) obj);
    }

    @Override
    public final void forwardEvent(long time, Event event) {
        // The Stream target supplies the handler that the dispatcher delivers the timed event to.
        Dispatcher.dispatch(time, event, ((Stream) this.target).handler);
    }

    @Override
    public final void handleChannelCall(Object message, Reply reply) {
        switch (this.kind) {
            // Kind 3 registers the platform WebStorage singleton under the instance id sent by the
            // caller.
            case 3: {
                Account account = (Account) this.target;
                // The message must be a list whose first element is a Long; any other shape throws
                // here, before the try block, so no reply is sent.
                Object obj = ((List) message).get(0);
                long instanceId = (Long) obj;
                List listWrap;
                try {
                    ((InstanceManager) account.holder.manager).register(instanceId, WebStorage.getInstance());
                    listWrap = IntentFactory.wrap(null);
                } catch (Throwable th) {
                    if (th instanceof FlutterError) {
                        FlutterError flutterError = (FlutterError) th;
                        // A FlutterError keeps its own code, message and details as a
                        // three-element list.
                        listWrap = CollectionsKt.listOf(flutterError.code, flutterError.message, flutterError.details);
                    } else {
                        // Any other throwable becomes a triple of the simple class name, its
                        // toString and a cause-plus-stack-trace text.
                        listWrap = CollectionsKt.listOf(th.getClass().getSimpleName(), th.toString(), "Cause: " + th.getCause() + ", Stacktrace: " + Log.getStackTraceString(th));
                    }
                }
                reply.send(listWrap);
                return;
            }
            // Every other kind registers a fresh WebViewClient2 built around the SecureStorage
            // target under the sent id, with the same error handling as kind 3.
            default: {
                SecureStorage secureStorage = (SecureStorage) this.target;
                Object obj = ((List) message).get(0);
                long instanceId = (Long) obj;
                List listWrap;
                try {
                    ((InstanceManager) secureStorage.holder.manager).register(instanceId, new WebViewClient2(secureStorage));
                    listWrap = IntentFactory.wrap(null);
                } catch (Throwable th) {
                    if (th instanceof FlutterError) {
                        FlutterError flutterError = (FlutterError) th;
                        listWrap = CollectionsKt.listOf(flutterError.code, flutterError.message, flutterError.details);
                    } else {
                        listWrap = CollectionsKt.listOf(th.getClass().getSimpleName(), th.toString(), "Cause: " + th.getCause() + ", Stacktrace: " + Log.getStackTraceString(th));
                    }
                }
                reply.send(listWrap);
                return;
            }
        }
    }

    @Override
    public final void setListener(StreamListener streamListener) {
        ((Sink) this.target).listener = streamListener;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        switch (this.kind) {
            case 14:
                // Kind 14 counts each arriving image under the listener's lock, then processes the
                // reader outside the lock, so processing doesn't block other threads that take the
                // same lock.
                FrameListener frameListener = (FrameListener) this.target;
                synchronized (frameListener.lock) {
                    frameListener.count++;
                }
                frameListener.process(imageReader);
                return;
            default:
                // Every other kind takes only the newest image, skipping any older queued ones,
                // and hands it to the capture node.
                CaptureNode captureNode = (CaptureNode) this.target;
                try {
                    ImageFrame image = imageReader.acquireLatestImage();
                    StringBuilder sb = new StringBuilder();
                    sb.append("OnImageAvailableListener: mCurrentRequest ID = ");
                    CaptureRequest captureRequest = (CaptureRequest) captureNode.currentRequest;
                    sb.append(captureRequest == null ? null : Integer.valueOf(captureRequest.id));
                    sb.append(", image.isNull = ");
                    sb.append(image == null);
                    // Logs the current request id, or null when there is none, and whether an
                    // image was obtained.
                    ComparatorFactory.debug("CaptureNode", sb.toString());
                    if (image != null) {
                        captureNode.handleImage(image);
                        return;
                    }
                    // A null image is reported as a failure with error code 2 only when a request
                    // is in progress; with no request the callback ends silently.
                    CaptureRequest failedRequest = (CaptureRequest) captureNode.currentRequest;
                    if (failedRequest != null) {
                        captureNode.reportFailure(new CaptureFailure(failedRequest.id, new ImagingError(2, "Failed to acquire latest image", null)));
                        return;
                    }
                    return;
                } catch (IllegalStateException e) {
                    CaptureRequest captureRequest = (CaptureRequest) captureNode.currentRequest;
                    if (captureRequest != null) {
                        captureNode.reportFailure(new CaptureFailure(captureRequest.id, new ImagingError(2, "Failed to acquire latest image", e)));
                        return;
                    }
                    return;
                }
        }
    }

    public void forwardResult(Object obj) {
        Responder responder = (Responder) this.target;
        // Every kind takes the same path: the value is handed unchanged to the Responder target.
        switch (this.kind) {
            case 26: {
                int hiddenState = HiddenActivity.u;
                responder.respond(obj);
                return;
            }
            case 27: {
                int hiddenState = HiddenActivity.u;
                responder.respond(obj);
                return;
            }
            case 28: {
                int hiddenState = HiddenActivity.u;
                responder.respond(obj);
                return;
            }
            default: {
                int hiddenState = HiddenActivity.u;
                responder.respond(obj);
                return;
            }
        }
    }

    @Override
    public final void replyNewInstance(Object obj) {
        switch (this.kind) {
            // Kinds 0, 1, 2, 4, 5, 7 and the default share one reply-decoding pattern and differ
            // only in the channel name used in the connection error.
            case 0: {
                BlobStore blobStore = (BlobStore) this.target;
                if (obj instanceof List) {
                    List list = (List) obj;
                    // A list of zero or one element counts as success and stores a Result wrapping
                    // VoidValue.INSTANCE.
                    if (list.size() <= 1) {
                        blobStore.put(new Result(VoidValue.INSTANCE));
                        return;
                    }
                    // A longer list is an error reply laid out as code, message and details. For
                    // example, ["bad-arg", "no id", null] becomes
                    // ErrorResult(FlutterError("bad-arg", "no id", null)).
                    Object code = list.get(0);
                    // getClass() is called only for its null check: a null code or message throws
                    // NullPointerException here instead of producing an error with null fields.
                    code.getClass();
                    Object message = list.get(1);
                    message.getClass();
                    // Error replies must carry at least three elements, and every one of them must
                    // be a String or null, or the get or the casts throw.
                    blobStore.put(new Result(new ErrorResult(new FlutterError((String) code, (String) message, (String) list.get(2)))));
                    return;
                }
                // A reply that isn't a list means the channel could not be reached, so a
                // "channel-error" naming the WebResourceResponse new-instance channel is stored,
                // with empty details.
                blobStore.put(new Result(new ErrorResult(new FlutterError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceResponse.pigeon_newInstance'.", ""))));
                return;
            }
            case 1: {
                BlobStore blobStore = (BlobStore) this.target;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() <= 1) {
                        blobStore.put(new Result(VoidValue.INSTANCE));
                        return;
                    }
                    Object code = list.get(0);
                    code.getClass();
                    Object message = list.get(1);
                    message.getClass();
                    blobStore.put(new Result(new ErrorResult(new FlutterError((String) code, (String) message, (String) list.get(2)))));
                    return;
                }
                // Same decoding as kind 0; only the WebSettings channel name in the connection
                // error differs.
                blobStore.put(new Result(new ErrorResult(new FlutterError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebSettings.pigeon_newInstance'.", ""))));
                return;
            }
            case 2: {
                BlobStore blobStore = (BlobStore) this.target;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() <= 1) {
                        blobStore.put(new Result(VoidValue.INSTANCE));
                        return;
                    }
                    Object code = list.get(0);
                    code.getClass();
                    Object message = list.get(1);
                    message.getClass();
                    blobStore.put(new Result(new ErrorResult(new FlutterError((String) code, (String) message, (String) list.get(2)))));
                    return;
                }
                // Same decoding; the connection error names the WebStorage channel.
                blobStore.put(new Result(new ErrorResult(new FlutterError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebStorage.pigeon_newInstance'.", ""))));
                return;
            }
            case 4: {
                BlobStore blobStore = (BlobStore) this.target;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() <= 1) {
                        blobStore.put(new Result(VoidValue.INSTANCE));
                        return;
                    }
                    Object code = list.get(0);
                    code.getClass();
                    Object message = list.get(1);
                    message.getClass();
                    blobStore.put(new Result(new ErrorResult(new FlutterError((String) code, (String) message, (String) list.get(2)))));
                    return;
                }
                // Same decoding; the connection error names the WebView channel.
                blobStore.put(new Result(new ErrorResult(new FlutterError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance'.", ""))));
                return;
            }
            case 5: {
                BlobStore blobStore = (BlobStore) this.target;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() <= 1) {
                        blobStore.put(new Result(VoidValue.INSTANCE));
                        return;
                    }
                    Object code = list.get(0);
                    code.getClass();
                    Object message = list.get(1);
                    message.getClass();
                    blobStore.put(new Result(new ErrorResult(new FlutterError((String) code, (String) message, (String) list.get(2)))));
                    return;
                }
                // Same decoding; the connection error names the WebViewClient channel.
                blobStore.put(new Result(new ErrorResult(new FlutterError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'.", ""))));
                return;
            }
            case 7: {
                BlobStore blobStore = (BlobStore) this.target;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() <= 1) {
                        blobStore.put(new Result(VoidValue.INSTANCE));
                        return;
                    }
                    Object code = list.get(0);
                    code.getClass();
                    Object message = list.get(1);
                    message.getClass();
                    blobStore.put(new Result(new ErrorResult(new FlutterError((String) code, (String) message, (String) list.get(2)))));
                    return;
                }
                // Same decoding; the connection error names the WebViewPoint channel.
                blobStore.put(new Result(new ErrorResult(new FlutterError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.", ""))));
                return;
            }
            default: {
                BlobStore blobStore = (BlobStore) this.target;
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (list.size() <= 1) {
                        blobStore.put(new Result(VoidValue.INSTANCE));
                        return;
                    }
                    Object code = list.get(0);
                    code.getClass();
                    Object message = list.get(1);
                    message.getClass();
                    blobStore.put(new Result(new ErrorResult(new FlutterError((String) code, (String) message, (String) list.get(2)))));
                    return;
                }
                // Every unlisted kind uses the X509Certificate channel name in its connection
                // error.
                blobStore.put(new Result(new ErrorResult(new FlutterError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.", ""))));
                return;
            }
        }
    }

    @Override
    public final Object runTask(FlowCollector e) {
        switch (this.kind) {
            case 10:
                Environments onGetImageCallback = (Environments) this.target;
                // The collector's hash code serves as the stream id; it is stored in the camera's
                // tag bundle and reused in the returned label.
                Integer streamId = Integer.valueOf(e.hashCode());
                ((TagBundle) onGetImageCallback.camera.store).values.put("androidx.camera.video.VideoCapture.streamUpdate", streamId);
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                // The pending task and the dispatch task share one AtomicBoolean flag, so both
                // read and write the same state.
                PendingTask pendingTask = new PendingTask(atomicBoolean, e, onGetImageCallback);
                DispatchTask dispatchTask = new DispatchTask(atomicBoolean, (Object) onGetImageCallback, (Object) pendingTask, 5);
                Scheduler scheduler = SpriteSupport.backgroundExecutor();
                Subscription subscription = e.subscription;
                // The dispatch task is subscribed on the background scheduler only when the
                // collector already has a subscription; the pending task is registered with the
                // camera either way.
                if (subscription != null) {
                    subscription.subscribe(dispatchTask, scheduler);
                }
                onGetImageCallback.camera.register(pendingTask);
                // For example, a collector whose hash code is 255 gives
                // "androidx.camera.video.VideoCapture.streamUpdate[0xff]".
                return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate", Integer.valueOf(e.hashCode()));
            case 13:
                CameraController cameraController = (CameraController) this.target;
                // Kind 13 first releases the controller's releaser, then clears its control state
                // if one is set.
                cameraController.releaser.release();
                if (cameraController.state.isSet()) {
                    ControlState controlState = (ControlState) cameraController.state.getValue();
                    synchronized (controlState.lock) {
                        controlState.controller.disable();
                        controlState.frames.clear();
                        // Under the state's lock the controller is disabled, queued frames are
                        // dropped and the active id is reset to -1.
                        controlState.activeId = -1;
                    }
                }
                Repository repository = cameraController.repository;
                PendingFuture future;
                synchronized (repository.lock) {
                    // With nothing pending, any existing release future is reused, or an already
                    // completed one when none exists, so shutdown can still finish.
                    if (repository.pending.isEmpty()) {
                        future = repository.releaser;
                        if (future == null) {
                            future = DoneFutures.COMPLETED;
                        }
                    } else {
                        future = repository.releaser;
                        if (future == null) {
                            // The release future is created only once; its task is a kind-23
                            // handler on the same repository, which stores the collector that
                            // FutureFactory passes in.
                            future = FutureFactory.create(new DispatchHandler(23, (Object) repository));
                            repository.releaser = future;
                        }
                        // Pending items are copied to released before their release calls start,
                        // and pending is cleared only afterwards, all under the repository lock.
                        repository.released.addAll(repository.pending.values());
                        for (Releasable releasable : (Collection<Releasable>) repository.pending.values()) {
                            // Each release future gets a kind-17 Task on the background executor
                            // that is tied to the repository and to that item.
                            releasable.release().addListener(new Task(17, (Object) repository, (Object) releasable), SpriteSupport.backgroundExecutor());
                        }
                        repository.pending.clear();
                    }
                }
                // The controller's own completion step, a kind-16 Task holding the collector, runs
                // on the controller's executor once the repository future finishes.
                future.addListener(new Task(16, (Object) cameraController, (Object) e), cameraController.executor);
                return "CameraX shutdownInternal";
            case 23:
                Repository repository2 = (Repository) this.target;
                synchronized (repository2.lock) {
                    // Kind 23 only stores the collector on the repository under its lock and
                    // returns a label; it completes nothing itself.
                    repository2.collector = e;
                }
                return "CameraRepository-deinit";
            default:
                VaultFetcher vaultFetcher = (VaultFetcher) this.target;
                // Every other kind posts a kind-21 Task on the main executor with the fetcher and
                // the collector, and returns before that task runs.
                SpriteSupport.mainExecutor().execute(new Task(21, (Object) vaultFetcher, (Object) e));
                // The label pairs the fetcher's text with the current uptime in milliseconds, for
                // example "<fetcher> [fetch@12345]".
                return vaultFetcher + " [fetch@" + SystemClock.uptimeMillis() + "]";
        }
    }

    /**
     * The caller must pass a target whose type matches what the chosen kind casts it to; nothing
     * checks this here.
     */
    public DispatchHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
