package uniffi.sprite_e2e;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;

/**
 * Converts a value of type K to and from its form F on the library boundary, and to and from the
 * big-endian bytes of a RustBuffer (read/write with allocationSize as the upper bound).
 */
public interface FfiConverter<K, F> {
    K lift(F value);

    F lower(K value) throws CharacterCodingException, InternalException;

    K read(ByteBuffer buf);

    long allocationSize_I7RO_PI(K value);

    void write(K value, ByteBuffer buf) throws CharacterCodingException, InternalException;

    default RustBuffer.ByValue lowerIntoRustBuffer(K value) throws CharacterCodingException, InternalException {
        RustBuffer.ByValue rbuf = RustBuffer.Companion.alloc_VKZWuLQ$app_productionRelease(allocationSize_I7RO_PI(value));
        try {
            ByteBuffer bbuf = rbuf.data.getByteBuffer(0, rbuf.capacity);
            bbuf.order(ByteOrder.BIG_ENDIAN);
            write(value, bbuf);
            rbuf.len = bbuf.position();
            return rbuf;
        } catch (Throwable e) {
            RustBuffer.Companion.free$app_productionRelease(rbuf);
            throw e;
        }
    }

    /** Reads one value and frees the buffer; bytes left over mean the two sides disagree. */
    default K liftFromRustBuffer(RustBuffer.ByValue rbuf) {
        ByteBuffer byteBuf = rbuf.asByteBuffer();
        try {
            K item = read(byteBuf);
            if (byteBuf.hasRemaining()) {
                throw new RuntimeException("junk remaining in buffer after lifting, something is very wrong!!");
            }
            return item;
        } finally {
            RustBuffer.Companion.free$app_productionRelease(rbuf);
        }
    }
}
