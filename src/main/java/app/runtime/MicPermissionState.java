package app.runtime;

/**
 * The microphone permission as SpriteAudio.checkMicPermission reports it. The order is relied on:
 * MicrophonePermissionCallback reads BLOCKED as ordinal 3 and NO_SCREEN as ordinal 4.
 */
public enum MicPermissionState {
    GRANTED,
    DENIED,
    ASK,
    BLOCKED,
    NO_SCREEN
}
