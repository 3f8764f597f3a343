/*
 * Routes Flutter channel traffic to several unrelated receivers through one class. The integer
 * kind chosen at construction picks a branch, and that branch casts the stored target to the type
 * it expects. As a message handler, it decodes positional argument lists, registers a new object
 * under the given identifier in a host registry, and replies with a success or error envelope. As
 * a reply callback, it turns a channel response into a Kotlin success or PigeonError failure for
 * the stored callback. As a method-call handler, it serves either a vault session host or a
 * sandboxed WebView script checker.
 */
package camera.pigeon;

import app.bridge.Callback;
import app.bridge.PageClient;
import app.bridge.Registry;
import app.runtime.ReplyCache;
import app.runtime.SpriteCheckController;
import app.runtime.WebCheck;
import app.runtime.WebMessageBridge;
import app.vault.MemberVault;
import app.vault.PipelineCoroutine;
import app.vault.SessionHost;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Implements several callback interfaces at once, but each instance is only usable through the
 * methods whose branch matches its target's type. Calling any other method throws
 * ClassCastException at that method's cast of target.
 */
public final class PigeonDispatcher implements BasicMessageChannel.Reply, BasicMessageChannel.MessageHandler, p3.v_2, MethodChannel.MethodCallHandler, i0.a1_2 {
   /**
    * Selects the branch in each dispatch method. Kinds 0–13, 15, 19 and 21 appear here. Any value
    * a method does not list falls to that method's default branch, so a given kind can mean
    * different receivers in different methods.
    */
   public final int kind;
   /**
    * Untyped receiver that every branch casts to its own expected type. For onEvent it must itself
    * be a PigeonDispatcher, whose own target is then passed on.
    */
   public final Object target;

   /**
    * Nothing checks that kind and target agree. A mismatch only surfaces as a ClassCastException
    * when a dispatch method runs.
    */
   public PigeonDispatcher(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void a() {
      ((kotlinx.coroutines.CompletableDeferred) this.target).complete(Unit.INSTANCE);
   }

   @Override
   public void b(long value, o3.s_2 data) {
      // Kind 19 forwards value, data and the target's c field to q4.b_2.f. Every other kind sends
      // the same three arguments to q4.b_2.g.
      switch(this.kind) {
         case 19:
            q4.b_2.f(value, data, ((x5.b0_2) this.target).c);
            return;
         default:
            q4.b_2.g(value, data, ((x5.b0_2) this.target).c);
            return;
      }
   }

   @Override
   public void onMessage(Object message, BasicMessageChannel.Reply reply) {
      switch(this.kind) {
         case 4: {
            BlobStore store = (BlobStore) this.target;
            // A null message throws NullPointerException here, outside the try below, so it
            // escapes onMessage instead of becoming an error reply.
            message.getClass();
            List args = (List) message;
            Object idArg = args.get(0);
            idArg.getClass();
            // The identifier must arrive as a Long. The cast then unboxes it, so an Integer
            // argument would throw ClassCastException before any registration.
            long identifier = (Long) idArg;
            Object sizeArg = args.get(1);
            sizeArg.getClass();
            Size size = (Size) sizeArg;

            List wrapped;
            try {
               // Registration sits inside the try, so any Throwable from the registry or the
               // TensorSlot constructor becomes an error envelope rather than escaping onMessage.
               store.host.registry.register(identifier, new TensorSlot(size));
               // A one-element list holding null is the success envelope. The reply branches below
               // treat any list with more than one item as an error.
               wrapped = CollectionsKt.listOf((Object) null);
            } catch (Throwable e) {
               // A PigeonError keeps its own code, message and details. Any other Throwable is
               // described by its simple class name, toString, and a cause-plus-stack-trace
               // string. For example, IllegalStateException("x") becomes ["IllegalStateException",
               // "java.lang.IllegalStateException: x", "Cause: null, Stacktrace: …"].
               if (e instanceof PigeonError) {
                  PigeonError error = (PigeonError) e;
                  Object[] values = new Object[3];
                  values[0] = error.code;
                  values[1] = error.message;
                  values[2] = error.details;
                  wrapped = CollectionsKt.listOf(values);
               } else {
                  wrapped = CollectionsKt.listOf(new String[]{e.getClass().getSimpleName(), e.toString(),
                          "Cause: " + e.getCause() + ", Stacktrace: " + Log.getStackTraceString(e)});
               }
            }

            // Each message that gets past argument decoding receives exactly one reply: success or
            // error.
            reply.reply(wrapped);
            return;
         }
         case 7: {
            SharedTextStore store = (SharedTextStore) this.target;
            message.getClass();
            List args = (List) message;
            Object idArg = args.get(0);
            idArg.getClass();
            long identifier = (Long) idArg;
            // Arguments 1 to 4 are optional and are cast without a null check, so a null in any of
            // those slots is allowed.
            TensorSlot filter = (TensorSlot) args.get(1);
            b1.c_2 strategy = (b1.c_2) args.get(2);
            Long mode = (Long) args.get(3);
            b1.a_2 ratio = (b1.a_2) args.get(4);

            List wrapped;
            try {
               Registry registry = store.host.registry;
               b1.a_2 defaultRatio = b1.a_2.c;
               // A null ratio falls back to b1.a_2.c, and a null mode falls back to 0. Strategy
               // and filter pass through unchanged, null or not. For example, [5L, null, null,
               // null, null] registers under 5 an object built from (b1.a_2.c, null, null, 0).
               b1.a_2 ratioValue = ratio == null ? defaultRatio : ratio;
               b1.c_2 strategyValue = strategy == null ? null : strategy;
               TensorSlot filterValue = filter == null ? null : filter;
               // intValue keeps only the low 32 bits of the Long. For example, a mode of
               // 4294967297 arrives as 1.
               int modeValue = mode != null ? mode.intValue() : 0;
               registry.register(identifier, new b1.b_2(ratioValue, strategyValue, filterValue, modeValue));
               wrapped = CollectionsKt.listOf((Object) null);
            } catch (Throwable e) {
               if (e instanceof PigeonError) {
                  PigeonError error = (PigeonError) e;
                  Object[] values = new Object[3];
                  values[0] = error.code;
                  values[1] = error.message;
                  values[2] = error.details;
                  wrapped = CollectionsKt.listOf(values);
               } else {
                  wrapped = CollectionsKt.listOf(new String[]{e.getClass().getSimpleName(), e.toString(),
                          "Cause: " + e.getCause() + ", Stacktrace: " + Log.getStackTraceString(e)});
               }
            }

            reply.reply(wrapped);
            return;
         }
         default: {
            // Covers every kind other than 4 and 7. Only the identifier is read, and the
            // registered InstanceRef wraps the manager itself.
            InstanceManager manager = (InstanceManager) this.target;
            message.getClass();
            Object idArg = ((List) message).get(0);
            idArg.getClass();
            long identifier = (Long) idArg;

            List wrapped;
            try {
               manager.host.registry.register(identifier, new InstanceRef(manager));
               wrapped = CollectionsKt.listOf((Object) null);
            } catch (Throwable e) {
               if (e instanceof PigeonError) {
                  PigeonError error = (PigeonError) e;
                  Object[] values = new Object[3];
                  values[0] = error.code;
                  values[1] = error.message;
                  values[2] = error.details;
                  wrapped = CollectionsKt.listOf(values);
               } else {
                  wrapped = CollectionsKt.listOf(new String[]{e.getClass().getSimpleName(), e.toString(),
                          "Cause: " + e.getCause() + ", Stacktrace: " + Log.getStackTraceString(e)});
               }
            }

            reply.reply(wrapped);
            return;
         }
      }
   }

   /**
    * Not one of the channel interfaces. It passes storage, plus the target dispatcher's own target
    * cast to d9.d_2, to SortComparator.sort. This requires a PigeonDispatcher target whose target
    * has that type.
    */
   public void onEvent(SecureStorage storage) {
      SortComparator.sort(storage, (d9.d_2) ((PigeonDispatcher) this.target).target);
   }

   @Override
   public void reply(Object response) {
      switch(this.kind) {
         // Kinds 0, 3, 6, 9 and 15 and the default branch target BiometricCallback. Kinds 1, 5,
         // 10, 11, 12 and 13 target CodecRules, and kinds 2 and 8 target Callback. Only the
         // channel name in the connection error differs between branches.
         case 0: {
            BiometricCallback callback = (BiometricCallback) this.target;
            if (response instanceof List) {
               List list = (List) response;
               // More than one item means an error envelope read as [code, message, details]. Code
               // and message must be non-null Strings (getClass throws otherwise), while details
               // may be null. A list with one item or none counts as success.
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  // ResultKt.createFailure wraps the error in a Kotlin Result failure, so deliver
                  // receives either that failure or plain Unit for success.
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               // Any non-List response, null included, becomes a channel-error PigeonError. Its
               // message names the channel whose instance-creation call failed, and its details
               // are empty.
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.QualitySelector.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 1: {
            // Same envelope handling as kind 0, but delivered to a CodecRules target, and the
            // connection error names the Recorder creation channel.
            CodecRules callback = (CodecRules) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Recorder.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 2: {
            // Same envelope handling, delivered to a Callback target.
            Callback callback = (Callback) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Recording.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 3: {
            BiometricCallback callback = (BiometricCallback) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ResolutionFilter.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 5: {
            // Same handling, delivered to a CodecRules target, with the ResolutionInfo channel in
            // the connection error.
            CodecRules callback = (CodecRules) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ResolutionInfo.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 6: {
            BiometricCallback callback = (BiometricCallback) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ResolutionSelector.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 8: {
            // Same handling for the second Callback-target kind, naming the ResolutionStrategy
            // channel.
            Callback callback = (Callback) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 9: {
            BiometricCallback callback = (BiometricCallback) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.UseCase.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 10: {
            // Kinds 10 through 13 share this handling with CodecRules targets. They differ only in
            // the channel each connection error names.
            CodecRules callback = (CodecRules) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoCapture.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 11: {
            CodecRules callback = (CodecRules) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoOutput.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 12: {
            CodecRules callback = (CodecRules) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoRecordEvent.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 13: {
            CodecRules callback = (CodecRules) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoRecordEventFinalize.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         case 15: {
            BiometricCallback callback = (BiometricCallback) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoRecordEventStart.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
         default: {
            // Reached by any kind not listed above, including 14, 19 and 21, which are then cast
            // to BiometricCallback.
            BiometricCallback callback = (BiometricCallback) this.target;
            if (response instanceof List) {
               List list = (List) response;
               if (list.size() > 1) {
                  Object code = list.get(0);
                  code.getClass();
                  String codeText = (String) code;
                  Object text = list.get(1);
                  text.getClass();
                  String messageText = (String) text;
                  String details = (String) list.get(2);
                  PigeonError error = new PigeonError(codeText, messageText, details);
                  callback.deliver(ResultKt.createFailure(error));
               } else {
                  callback.deliver(Unit.INSTANCE);
               }
            } else {
               PigeonError error = new PigeonError("channel-error",
                       "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ZoomState.pigeon_newInstance'.",
                       "");
               callback.deliver(ResultKt.createFailure(error));
            }
            return;
         }
      }
   }

   @Override
   public void onMethodCall(MethodCall call, MethodChannel.Result rawResult) {
      switch(this.kind) {
         case 21: {
            SessionHost host = (SessionHost) this.target;
            // A null call throws NullPointerException before the try, so it is not turned into the
            // vault error.
            call.getClass();
            // Any Exception thrown synchronously by a host method becomes the vault_unavailable
            // error. Failures inside the launched coroutine happen later and are not caught here.
            try {
               String method = call.method;
               if (method != null) {
                  switch(method) {
                     case "configure":
                        // configure, execute and openSyncedCopy hand the result object to the
                        // host, which must answer it itself.
                        host.configure(call, rawResult);
                        return;
                     case "invalidate": {
                        // Refreshes only for an authorized call, then answers with the
                        // authorization flag, so the caller learns whether the refresh ran.
                        boolean authorized = host.isAuthorized(call);
                        if (authorized) {
                           host.refresh();
                        }
                        rawResult.success(authorized);
                        return;
                     }
                     case "disconnect":
                        // Answers null whether or not the call was authorized, so the caller
                        // cannot tell if lock ran.
                        if (host.isAuthorized(call)) {
                           host.lock();
                        }
                        rawResult.success(null);
                        return;
                     case "execute":
                        host.execute(call, rawResult);
                        return;
                     case "syncConfigure":
                     case "syncPacket":
                     case "syncState": {
                        // vaultFile is read once into a local variable. The null check and the
                        // coroutine therefore use the same instance.
                        MemberVault vault = host.vaultFile;
                        if (host.isAuthorized(call) && vault != null) {
                           // The three sync methods share one path. A coroutine launched on
                           // host.scope receives the result object and answers it, so this branch
                           // returns without replying.
                           kotlinx.coroutines.BuildersKt.launch(host.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                                   (kotlin.jvm.functions.Function2) new PipelineCoroutine(host, rawResult, call, vault, null, 0));
                           return;
                        }

                        // An unauthorized call, or one with no vault file, is answered with null
                        // immediately instead of an error.
                        rawResult.success(null);
                        return;
                     }
                     case "openSyncedCopy":
                        host.openCopy(call, rawResult);
                        return;
                  }
               }

               // An unknown method name or a null one ends here.
               rawResult.notImplemented();
            } catch (Exception e) {
               rawResult.error("vault_unavailable", "Password vault unavailable.", null);
            }
            return;
         }
         default: {
            SpriteCheckController controller = (SpriteCheckController) this.target;
            // activeJob is read once per call. Its current field is the one-job slot that the busy
            // check in check and the lookup in cancel both use.
            ReplyCache current = controller.activeJob;
            call.getClass();
            String method = call.method;
            if (method != null) {
               switch(method) {
                  case "check": {
                     // Every validation failure below falls through to the single invalid_input
                     // answer after the checks.
                     String jobId = (String) call.argument("job_id");
                     String path = (String) call.argument("path");
                     String source = (String) call.argument("source");
                     if (jobId != null) {
                        // matches() needs the whole job_id to be 32 to 36 lowercase hex digits or
                        // hyphens. A hyphenated 36-character id or a bare 32-hex id passes;
                        // uppercase letters or 31 characters fail.
                        Pattern jobIdPattern = Pattern.compile("[a-f0-9-]{32,36}");
                        if (jobIdPattern.matcher(jobId).matches() && path != null && source != null) {
                           // Paths must be 1 to 300 characters long.
                           int length = path.length();
                           // Relative paths only: no leading slash, backslash or drive separator.
                           if (1 <= length && length < 301 && !StringsKt.startsWith(path, "/", false)
                                   && !StringsKt.contains(path, '\\', false) && !StringsKt.contains(path, ':', false)) {
                              // Splitting on '/' turns "src/app.ts" into ["src", "app.ts"], which
                              // passes. "a//b" or "a/" yields an empty segment and is rejected. A
                              // "." or ".." segment, or any segment over 120 characters, is
                              // rejected too.
                              List segments = StringsKt.split(path, new char[]{'/'}, false, 0);
                              if (!segments.isEmpty()) {
                                 for (String segment : (List<String>) segments) {
                                    if (segment.length() > 0 && !segment.equals(".") && !segment.equals("..")
                                            && segment.length() <= 120) {
                                       continue;
                                    }
                                    rawResult.success(SpriteCheckController.errorResult("invalid_input"));
                                    return;
                                 }
                              }

                              // Control characters anywhere in the path make it invalid.
                              int index = 0;
                              // index stops at the first character below U+0020. Reaching the path
                              // length means none was found.
                              while (index < path.length() && path.charAt(index) >= ' ') {
                                 index++;
                              }

                              if (index >= path.length()) {
                                 // The whole path must end in .js, .jsx, .ts, .tsx, .cjs, .mjs,
                                 // .cts, .mts, .css, .json or .jsonc, in any letter case. So
                                 // "lib/Main.TSX" passes and "app.ts.map" fails.
                                 Pattern extensionPattern = Pattern.compile(".*\\.(?:jsx?|tsx?|[cm][jt]s|css|jsonc?)",
                                         Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                                 // The character-count bound is checked first, and the UTF-8 byte
                                 // count after it, because multi-byte characters can exceed the
                                 // byte limit. For example, 100000 three-byte characters pass the
                                 // first check but encode to 300000 bytes and are rejected.
                                 if (extensionPattern.matcher(path).matches() && source.length() <= 200000) {
                                    byte[] bytes = source.getBytes(kotlin.text.Charsets.UTF_8);
                                    if (bytes.length <= 200000) {
                                       MethodChannel.Result result = rawResult;
                                       // The job is built before the busy check. If another job
                                       // holds the slot, this one is dropped and answered
                                       // checker_busy.
                                       WebCheck job = new WebCheck(controller, jobId, source, path, result);
                                       current.getClass();
                                       if (current.current != null) {
                                          result.success(SpriteCheckController.errorResult("checker_busy"));
                                          return;
                                       }

                                       // The slot is claimed before the timer and WebView exist.
                                       // Any later failure in this branch then goes through
                                       // controller.finish with this job.
                                       current.current = job;
                                       // Posts job.stopTask on the controller's handler to run
                                       // after 20000 ms.
                                       controller.handler.postDelayed(job.stopTask, 20000L);
                                       try {
                                          if (!controller.isAvailable()) {
                                             // Thrown inside the try so that it lands in the same
                                             // catch as WebView setup failures, which answers
                                             // checker_asset_or_runtime_unavailable.
                                             throw new IllegalStateException("Checker is not packaged");
                                          }

                                          WebView view = new WebView((Context) controller.context);
                                          job.webView = view;
                                          // Sandboxed page: scripts only, no network, files, storage or popups.
                                          WebSettings settings = view.getSettings();
                                          settings.setJavaScriptEnabled(true);
                                          settings.setBlockNetworkLoads(true);
                                          settings.setBlockNetworkImage(true);
                                          settings.setAllowFileAccess(false);
                                          settings.setAllowContentAccess(false);
                                          settings.setAllowFileAccessFromFileURLs(false);
                                          settings.setAllowUniversalAccessFromFileURLs(false);
                                          settings.setJavaScriptCanOpenWindowsAutomatically(false);
                                          settings.setSupportMultipleWindows(false);
                                          settings.setDomStorageEnabled(false);
                                          settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                                          settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                                          // Exposes the bridge to page scripts as the global
                                          // object SpriteCheckResult.
                                          view.addJavascriptInterface(new WebMessageBridge(controller, job, view),
                                                  "SpriteCheckResult");
                                          view.setWebViewClient(new PageClient(controller, job));
                                          // The page path is appended to job.origin.
                                          view.loadUrl(job.origin + "/host.html");
                                          // The result is not answered here. It was handed to the
                                          // job, and loadUrl returns before the page runs.
                                          return;
                                       } catch (Exception e) {
                                          // Any Exception from the availability check or WebView
                                          // construction, configuration or loading ends here.
                                          controller.finish(job,
                                                  SpriteCheckController.errorResult("checker_asset_or_runtime_unavailable"));
                                          return;
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }

                     // The single answer for every failed input check in the check method.
                     rawResult.success(SpriteCheckController.errorResult("invalid_input"));
                     return;
                  }
                  case "available":
                     // Answers with the controller's availability flag without touching the job
                     // slot.
                     rawResult.success(controller.isAvailable());
                     return;
                  case "cancel": {
                     String jobId = (String) call.argument("job_id");
                     WebCheck job = (WebCheck) current.current;
                     boolean cancelled = true;
                     // Only cancels when a job is running and its id equals job_id. A missing
                     // job_id or a different one leaves the job running and answers false.
                     if (job == null || !job.jobId.equals(jobId)) {
                        cancelled = false;
                     } else {
                        controller.finish(job, SpriteCheckController.errorResult("cancelled"));
                     }

                     rawResult.success(cancelled);
                     return;
                  }
               }
            }

            // An unknown method name or a null one ends here.
            rawResult.notImplemented();
            return;
         }
      }
   }
}
