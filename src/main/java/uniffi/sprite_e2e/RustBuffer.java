package uniffi.sprite_e2e;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A byte buffer owned by the native library: capacity, length and data. Buffers are allocated and
 * freed only by the library (alloc/free below), and read and written in big-endian order.
 */
@Structure.FieldOrder({"capacity", "len", "data"})
public class RustBuffer extends Structure {
    public long capacity;
    public long len;
    public Pointer data;

    public static final Companion Companion = new Companion();

    public static class ByValue extends RustBuffer implements Structure.ByValue {
    }

    public static class ByReference extends RustBuffer implements Structure.ByReference {
    }

    /** The first len bytes, or null when the buffer has no data. */
    public ByteBuffer asByteBuffer() {
        if (data == null) {
            return null;
        }
        ByteBuffer buffer = data.getByteBuffer(0, len);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer;
    }

    public static final class Companion {
        private Companion() {
        }

        /** A buffer of size bytes from the library, its length set to size. */
        public ByValue alloc_VKZWuLQ$app_productionRelease(long size) {
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            ByValue buffer = UniffiLib.INSTANCE.ffi_sprite_e2e_rustbuffer_alloc(size, status);
            Sprite_e2eKt.uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler.INSTANCE, status);
            if (buffer.data == null) {
                throw new RuntimeException("RustBuffer.alloc() returned null data pointer (size=" + size + ")");
            }
            return buffer;
        }

        public void free$app_productionRelease(ByValue buffer) {
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            UniffiLib.INSTANCE.ffi_sprite_e2e_rustbuffer_free(buffer, status);
            Sprite_e2eKt.uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler.INSTANCE, status);
        }
    }
}
