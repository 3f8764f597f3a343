package uniffi.sprite_e2e;

import java.nio.charset.CharacterCodingException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class E2eDevice implements Disposable, AutoCloseable, E2eDeviceInterface {


  /**
   * Zero marks an instance built with NoHandle. Native methods never receive this stored value
   * directly. Each call passes a handle returned by uniffiCloneHandle instead.
   */
  private final long handle;
  /**
   * Starts at 1. That 1 belongs to the object itself and is released once by destroy(). Each call
   * in progress adds one more. Once the count reaches zero it never rises again, because every
   * entry path returns when it reads zero.
   */
  private final AtomicLong callCounter;
  /**
   * Makes destroy() release the object's own count at most once, however often close() or
   * destroy() is called.
   */
  private final AtomicBoolean wasDestroyed;
  /**
   * Null for NoHandle instances, so reaching a count of zero frees nothing for them.
   */
  private final UniffiCleaner.Cleanable cleanable;

  /**
   * Builds an object with no native handle. The count starts at 1 as usual, so destroy() still
   * moves it to zero. Any method call gets an InternalException from uniffiCloneHandle inside its
   * try block, and the finally block still drops the count again.
   */
  public E2eDevice(final NoHandle noHandle) {
  this.handle = 0;

    this.cleanable = null;
    this.wasDestroyed = new AtomicBoolean(false);
    this.callCounter = new AtomicLong(1L);
  }

  public E2eDevice(final UniffiWithHandle withHandle, final long handle) {
  Objects.requireNonNull(withHandle, "withHandle must not be null");

    this.handle = handle;

    // The clean action gets only the long handle, never this object. An action that referenced
    // this would keep it reachable, and the cleaner would never run it. If the object is dropped
    // without destroy(), the registered action frees the handle.
    this.cleanable = UniffiLib.INSTANCE.getCLEANER$app_productionRelease().register(this, new UniffiCleanAction(handle));
    this.wasDestroyed = new AtomicBoolean(false);
    this.callCounter = new AtomicLong(1L);
  }

  /**
   * Runs block with a freshly cloned handle while the count keeps this object from being freed.
   * Throws IllegalStateException if the object is already destroyed, or if the count is at
   * Long.MAX_VALUE.
   */
  public final <R> R callWithHandle$app_productionRelease(final Function1 block) throws InternalException {
      Objects.requireNonNull(block, "block must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          // The count is read once, and only that value is checked and swapped. Another thread may
          // change it between the read and the swap.
          var c = callCounter.get();
          // Zero means destroy() has released the last count and the handle may be gone. No native
          // call is attempted after this.
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          // Stops c + 1 from wrapping Long.MAX_VALUE around to Long.MIN_VALUE. A wrapped count
          // would break the zero test used to free the handle.
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              try {
                // If uniffiCloneHandle or block throws, the finally below still gives back the
                // count taken above.
                return (R) block.invoke(uniffiCloneHandle());
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
          }
      }
  }

  @Override
  public synchronized void close() {
      destroy();
  }

  @Override
  public void destroy() {
      // The order matters. The flag is set first, so only the first caller gives back the object's
      // own count. Giving it back twice would drop the count below the number of calls in progress
      // and free the handle under them. If calls are still running, the count stays above zero and
      // the last of them does the cleanup.
      if (wasDestroyed.compareAndSet(false, true) && callCounter.decrementAndGet() == 0L) {
          var cleanable = this.cleanable;
          if (cleanable != null) {
              cleanable.clean();
          }
      }
  }

  /**
   * Every native method call receives the handle returned here, never the stored field itself.
   */
  public final long uniffiCloneHandle() throws InternalException {
      // Handle 0 belongs only to NoHandle instances. Such an instance has nothing to clone, so it
      // throws before any native call.
      if (handle == 0L) {
          throw new InternalException("uniffiCloneHandle() called on NoHandle object");
      } else {
          var uniffiStatus = new UniffiRustCallStatus();
          var newHandle = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_clone_e2edevice(handle, uniffiStatus);
          // The status is checked before the new handle is returned, so a failed clone throws
          // instead of handing back its result.
          Sprite_e2eKt.uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler.INSTANCE, uniffiStatus);
          return newHandle;
      }
  }


  public static final E2eDevice.Companion Companion = new E2eDevice.Companion(null);


  @Override
  public Commit commitAdd(final byte[] groupId, final List<byte[]> keypackages) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");
      Objects.requireNonNull(keypackages, "keypackages must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                // Arguments are converted inside the try, after the count was raised. If a
                // conversion throws, for example CharacterCodingException, the finally block still
                // gives the count back.
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_commit_add(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), FfiConverterSequenceByteArray.INSTANCE.lower(keypackages), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              // Converting the result happens after the count was given back. It works only on the
              // returned buffer, not on the handle.
              return FfiConverterTypeCommit.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public Commit commitRemove(final byte[] groupId, final List<String> relays) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");
      Objects.requireNonNull(relays, "relays must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_commit_remove(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), FfiConverterSequenceString.INSTANCE.lower(relays), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterTypeCommit.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public Commit commitUpdate(final byte[] groupId) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_commit_update(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterTypeCommit.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public long confirmCommit_I7RO_PI(final byte[] commitWire) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(commitWire, "commitWire must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return 0L;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return 0L;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              long result;
              // The value is converted with the ULong converter only after the finally block has
              // given the count back.
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                result = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_confirm_commit(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(commitWire), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterULong.INSTANCE.lift_I7RO_PI(result);
          }
      }
  }

  @Override
  public long createGroup_I7RO_PI(final byte[] relay) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(relay, "relay must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return 0L;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return 0L;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              long result;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                result = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_create_group(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(relay), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterULong.INSTANCE.lift_I7RO_PI(result);
          }
      }
  }

  @Override
  public void deleteGroup(final byte[] groupId) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_delete_group(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return;
          }
      }
  }

  @Override
  public String deviceId() throws InternalException {
      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_device_id(uniffiCloneHandle(), uniffiStatus);
                // Uses the null error handler rather than E2eException.ErrorHandler, so this
                // method declares only InternalException.
                Sprite_e2eKt.uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler.INSTANCE, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterString.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public void discardCommit(final byte[] groupId) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_discard_commit(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return;
          }
      }
  }

  @Override
  public byte[] encrypt(final byte[] groupId, final byte[] scope) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");
      Objects.requireNonNull(scope, "scope must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_encrypt(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), FfiConverterByteArray.INSTANCE.lower(scope), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterByteArray.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public long epoch_I7RO_PI(final byte[] groupId) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return 0L;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return 0L;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              long result;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                result = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_epoch(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterULong.INSTANCE.lift_I7RO_PI(result);
          }
      }
  }

  @Override
  public byte[] exportSecret_jXDDuk8(final byte[] groupId, final String label, final int length) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");
      Objects.requireNonNull(label, "label must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_export_secret(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), FfiConverterString.INSTANCE.lower(label), FfiConverterUInt.INSTANCE.lower_WZ4Q5Ns(length), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterByteArray.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public void forget() throws InternalException {
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_forget(uniffiCloneHandle(), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return;
          }
      }
  }

  /**
   * Null for NoHandle instances.
   */
  public final UniffiCleaner.Cleanable getCleanable() {
    return this.cleanable;
  }

  public final long getHandle() {
      return this.handle;
  }

  /**
   * True as soon as destroy() or close() has run, even while calls still in progress keep the
   * handle alive.
   */
  public final boolean getUniffiIsDestroyed() {
      return wasDestroyed.get();
  }

  @Override
  public List<byte[]> groups() throws InternalException {
      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_groups(uniffiCloneHandle(), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterSequenceByteArray.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public boolean hasPendingCommit(final byte[] groupId) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return false;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return false;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              // The native side answers with a byte, which the Boolean converter turns into the
              // returned boolean.
              byte result;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                result = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_has_pending_commit(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterBoolean.INSTANCE.lift(result);
          }
      }
  }

  @Override
  public long historyAppend_ZIaKswc(final byte[] groupId, final byte[] json) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");
      Objects.requireNonNull(json, "json must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return 0L;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return 0L;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              long result;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                result = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_history_append(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), FfiConverterByteArray.INSTANCE.lower(json), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterULong.INSTANCE.lift_I7RO_PI(result);
          }
      }
  }

  @Override
  public List<HistoryItem> historyRead_7pzH9BY(final byte[] groupId, final long afterSeq, final int limit) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_history_read(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), FfiConverterULong.INSTANCE.lower_VKZWuLQ(afterSeq), FfiConverterUInt.INSTANCE.lower_WZ4Q5Ns(limit), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterSequenceTypeHistoryItem.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public byte[] join(final byte[] commitWire) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(commitWire, "commitWire must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_join(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(commitWire), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterByteArray.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public byte[] keyPackage() throws InternalException {
      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_key_package(uniffiCloneHandle(), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterByteArray.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public List<Member> memberDetails(final byte[] groupId) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_member_details(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterSequenceTypeMember.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public List<String> members(final byte[] groupId) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_members(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterSequenceString.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public byte[] publicKey() throws InternalException {
      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_public_key(uniffiCloneHandle(), uniffiStatus);
                // Uses the null error handler, like deviceId.
                Sprite_e2eKt.uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler.INSTANCE, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterByteArray.INSTANCE.lift(value);
          }
      }
  }

  @Override
  public Received receive(final byte[] groupId, final byte[] payload) throws CharacterCodingException, InternalException {
      Objects.requireNonNull(groupId, "groupId must not be null");
      Objects.requireNonNull(payload, "payload must not be null");

      // Check and increment the call counter, to keep the object alive.
      // This needs a compare-and-set retry loop in case of concurrent updates.
      while (true) {
          var c = callCounter.get();
          if (c == 0L) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " object has already been destroyed");
            return null;
          }
          if (c == Long.MAX_VALUE) {
            Intrinsics.throwIllegalState(getClass().getSimpleName() + " call counter would overflow");
            return null;
          }
          // Now we can safely do the method call without the handle being freed concurrently.
          if (callCounter.compareAndSet(c, c + 1L)) {
              RustBuffer.ByValue value;
              try {
                var uniffiStatus = new UniffiRustCallStatus();
                value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_method_e2edevice_receive(uniffiCloneHandle(), FfiConverterByteArray.INSTANCE.lower(groupId), FfiConverterByteArray.INSTANCE.lower(payload), uniffiStatus);
                Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
              } finally {
                  // This decrement always matches the increment we performed above.
                  if (callCounter.decrementAndGet() == 0L) {
                      var cleanable = this.cleanable;
                      if (cleanable != null) {
                          cleanable.clean();
                      }
                  }
              }
              return FfiConverterTypeReceived.INSTANCE.lift(value);
          }
      }
  }

  /**
   * Holds the constructor entry point for E2eDevice.
   */
  public static final class Companion {
    public Companion(final DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Opens a native device from relay, scope and nostrPubkey, then wraps the returned handle.
     * relay is a String and is converted with the String converter, which may throw
     * CharacterCodingException.
     */
    public final E2eDevice open(final String relay, final byte[] scope, final byte[] nostrPubkey) throws CharacterCodingException, InternalException {
      var uniffiStatus = new UniffiRustCallStatus();
      long newHandle = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_constructor_e2edevice_open(FfiConverterString.INSTANCE.lower(relay), FfiConverterByteArray.INSTANCE.lower(scope), FfiConverterByteArray.INSTANCE.lower(nostrPubkey), uniffiStatus);
      // Checked before lifting, so a failed open throws E2eException and no E2eDevice is created
      // around the handle.
      Sprite_e2eKt.uniffiCheckCallStatus(E2eException.ErrorHandler, uniffiStatus);
      return FfiConverterTypeE2eDevice.INSTANCE.lift(newHandle);
    }

    private Companion() {    }
  }



    /**
     * Frees one native handle. It is run by the registered cleaner, either when the count reaches
     * zero or when the object becomes unreachable without being destroyed.
     */
    public static final class UniffiCleanAction implements Runnable {
        private final long handle;

        public UniffiCleanAction(long handle) {
            this.handle = handle;
        }

        @Override
        public void run() {
            // Handle 0 was never created on the native side, so there is nothing to free.
            if (handle == 0L) {
              return;
            }

            var uniffiStatus = new UniffiRustCallStatus();
            UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_free_e2edevice(handle, uniffiStatus);
            // A failed free is reported through the null error handler.
            Sprite_e2eKt.uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler.INSTANCE, uniffiStatus);
        }
    }
}
