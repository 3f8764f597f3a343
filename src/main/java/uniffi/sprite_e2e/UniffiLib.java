package uniffi.sprite_e2e;

import com.sun.jna.Native;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The sprite_e2e library's functions, bound by JNA direct mapping when this class loads. Loading
 * fails if the library is missing, declares another contract version, or lacks a function.
 */
public final class UniffiLib {
    /** The scaffolding contract version of the uniffi releases whose handles these bindings use. */
    public static final int CONTRACT_VERSION = 30;

    public static final UniffiLib INSTANCE;
    /** The cleaner that frees dropped objects, made on first use. */
    public static final Lazy CLEANER$delegate = LazyKt.lazy(new app.vault.StartupTask(12));

    static {
        Native.register(UniffiLib.class, Sprite_e2eKt.findLibraryName("sprite_e2e"));
        INSTANCE = new UniffiLib();
        int version = INSTANCE.ffi_sprite_e2e_uniffi_contract_version();
        if (version != CONTRACT_VERSION) {
            throw new RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project");
        }
    }

    private UniffiLib() {
    }

    public static UniffiCleaner a() {
        return new UniffiCleaner.JavaLangRefCleaner();
    }

    public final UniffiCleaner getCLEANER$app_productionRelease() {
        return (UniffiCleaner) CLEANER$delegate.getValue();
    }

    public native int ffi_sprite_e2e_uniffi_contract_version();

    public native RustBuffer.ByValue ffi_sprite_e2e_rustbuffer_alloc(long size, UniffiRustCallStatus status);

    public native void ffi_sprite_e2e_rustbuffer_free(RustBuffer.ByValue buf, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_func_device_id_for_key(RustBuffer.ByValue key, UniffiRustCallStatus status);

    public native long uniffi_sprite_e2e_fn_clone_e2edevice(long handle, UniffiRustCallStatus status);

    public native void uniffi_sprite_e2e_fn_free_e2edevice(long handle, UniffiRustCallStatus status);

    public native long uniffi_sprite_e2e_fn_constructor_e2edevice_open(RustBuffer.ByValue path, RustBuffer.ByValue deviceSeed, RustBuffer.ByValue storageKey, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_commit_add(long handle, RustBuffer.ByValue groupId, RustBuffer.ByValue keyPackages, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_commit_remove(long handle, RustBuffer.ByValue groupId, RustBuffer.ByValue deviceIds, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_commit_update(long handle, RustBuffer.ByValue groupId, UniffiRustCallStatus status);

    public native long uniffi_sprite_e2e_fn_method_e2edevice_confirm_commit(long handle, RustBuffer.ByValue groupId, UniffiRustCallStatus status);

    public native long uniffi_sprite_e2e_fn_method_e2edevice_create_group(long handle, RustBuffer.ByValue groupId, UniffiRustCallStatus status);

    public native void uniffi_sprite_e2e_fn_method_e2edevice_delete_group(long handle, RustBuffer.ByValue groupId, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_device_id(long handle, UniffiRustCallStatus status);

    public native void uniffi_sprite_e2e_fn_method_e2edevice_discard_commit(long handle, RustBuffer.ByValue groupId, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_encrypt(long handle, RustBuffer.ByValue groupId, RustBuffer.ByValue plaintext, UniffiRustCallStatus status);

    public native long uniffi_sprite_e2e_fn_method_e2edevice_epoch(long handle, RustBuffer.ByValue groupId, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_export_secret(long handle, RustBuffer.ByValue groupId, RustBuffer.ByValue label, int length, UniffiRustCallStatus status);

    public native void uniffi_sprite_e2e_fn_method_e2edevice_forget(long handle, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_groups(long handle, UniffiRustCallStatus status);

    public native byte uniffi_sprite_e2e_fn_method_e2edevice_has_pending_commit(long handle, RustBuffer.ByValue groupId, UniffiRustCallStatus status);

    public native long uniffi_sprite_e2e_fn_method_e2edevice_history_append(long handle, RustBuffer.ByValue groupId, RustBuffer.ByValue record, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_history_read(long handle, RustBuffer.ByValue groupId, long afterSeq, int limit, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_join(long handle, RustBuffer.ByValue welcome, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_key_package(long handle, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_member_details(long handle, RustBuffer.ByValue groupId, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_members(long handle, RustBuffer.ByValue groupId, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_public_key(long handle, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_sprite_e2e_fn_method_e2edevice_receive(long handle, RustBuffer.ByValue groupId, RustBuffer.ByValue message, UniffiRustCallStatus status);
}
