package uniffi.sprite_e2e;

import java.nio.charset.CharacterCodingException;

/** A converter whose boundary form is a RustBuffer holding the value's bytes. */
public interface FfiConverterRustBuffer<K> extends FfiConverter<K, RustBuffer.ByValue> {
    @Override
    default K lift(RustBuffer.ByValue value) {
        return liftFromRustBuffer(value);
    }

    @Override
    default RustBuffer.ByValue lower(K value) throws CharacterCodingException, InternalException {
        return lowerIntoRustBuffer(value);
    }
}
