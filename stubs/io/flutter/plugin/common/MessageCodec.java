// Stand-in for the Flutter embedding's MessageCodec: turns messages into bytes and back.
// The
// in-process messenger hands messages on as objects, so channels here keep the codec only.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
