package app.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

import app.clock.AudioClock;
import app.errors.ErrorReporter;
import app.lambdas.PermissionPrompt;
import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import app.permissions.MicPermission;
import app.playback.PlaybackTimeline;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Native audio for sprites: microphone capture with the platform voice
 * effects, call routing and PCM playback.
 */
public final class SpriteAudio {

    /**
     * The single instance; the synchronized instance methods lock on it, so mic start, mic stop
     * and playback thread hand-off never overlap.
     */
    public static final SpriteAudio INSTANCE = new SpriteAudio();

    /** Capture generation: stopMic advances it so a start that was already
     *  requested can tell it was cancelled. */
    public static final AudioClock micLock = new AudioClock(0);

    public static final AtomicInteger counter = new AtomicInteger();

    /**
     * Set true only after the record is recording and the capture thread is about to start; while
     * true, startMic returns a snapshot instead of opening again, and stopMic clears it before
     * joining the thread.
     */
    public static volatile boolean micRunning;
    /**
     * Holds the record only once startRecording has succeeded; stopMic clears it before the join,
     * so snapshots taken during shutdown report no capture route.
     */
    public static volatile AudioRecord micRecord;
    public static volatile Thread micThread;
    /**
     * Counts frames handed to sendFrame since the last successful startMic, which resets it to
     * zero.
     */
    public static volatile long framesSent;
    /**
     * The per-effect report built by createEffect plus a "source" entry; it keeps the report of
     * the last start attempt even after the mic stops.
     */
    public static Object effectsState = MapsKt.emptyMap();
    /** The running reference duplex, or null. */
    public static volatile EchoCanceller referenceDuplex;
    public static EchoCanceller lastReferenceDuplex;
    /**
     * A new smoother is made for each start at the capture rate, passed to the capture task and
     * read by both snapshots.
     */
    public static volatile ClockSmoother captureClock;
    /**
     * Set by selectCommunicationDevice with requested and selected device details; reset to an
     * empty map when call mode ends.
     */
    public static volatile Object communicationRoute =
        MapsKt.emptyMap();
    /** The communication device type chosen for the call, so route repairs
     *  target the same device. Null between calls. */
    public static volatile Integer commRouteType;
    /** Whether speakerphone is wanted for the call on devices without
     *  communication device selection. */
    public static volatile boolean speakerOn = true;
    /** How often the call route check found the route changed and put it
     *  back. */
    public static volatile int routeRepairs;
    /**
     * Text of the last repair as "reason: item, item", for example "microphone opened: mode 0".
     */
    public static volatile String lastRouteRepair;
    /** App context captured at setCallMode and setSpeaker so the route check
     *  runs without a passed reference. */
    public static volatile Context appContext;
    /** Whether a phone call is active in this runtime. */
    public static volatile boolean inCall;

    /**
     * Taken and cleared by stopPending under the instance lock before the session is shut down.
     */
    public static volatile TurnTakingSession pendingPlayback;

    /**
     * Its anchor is closed by releasePlaybackTrack whenever the track is torn down.
     */
    public static final PlaybackTimeline playbackTimeline =
        new PlaybackTimeline();

    /**
     * Filled by enqueuePlayback and emptied in one step by stopPlayback; put on this unbounded
     * deque does not block.
     */
    public static final LinkedBlockingDeque<TaggedPayload> playbackQueue =
        new LinkedBlockingDeque<>();
    public static volatile AudioTrack playbackTrack;
    public static volatile int playbackCount;
    public static volatile int playbackWritten;
    public static volatile long playbackStartNanos;
    public static long lastPlaybackNanos;
    /**
     * The generation the running playback thread was started for; -1 after stopPlayback, which
     * never equals a generation counted up from zero, so the next enqueue starts a new thread.
     */
    public static volatile int playbackSessionId = -1;
    /**
     * Advanced by stopPlayback, so a thread started for an older generation no longer matches.
     */
    public static volatile int playbackGeneration;
    public static volatile Thread playbackThread;
    /**
     * When set at stop time, stopPlayback posts a "stopped" event for it before clearing it.
     */
    public static volatile String playingUtteranceId;
    /** The usage of the current playback track, its timeline anchor and the frames written to it. */
    public static volatile int spareCounter;
    /**
     * Passed to playbackTimeline.closeAnchor when the track is released.
     */
    public static volatile long playbackAnchor;
    public static volatile long lastSessionStamp;

    /**
     * Private so INSTANCE stays the only object whose lock guards the shared state.
     */
    private SpriteAudio() {}

    // -- streaming microphone ---------------------------------------------

    public final synchronized Map<String, Object> startMic(
        int sampleRate, long generation
    ) {
        // The check runs under micLock because stopMic bumps the generation under the same lock; a
        // caller holding generation 3 after stopMic moved it to 4 gets "cancelled" instead of
        // opening the mic.
        synchronized (micLock) {
            if (generation != micLock.generation) {
                throw new CatalogException(
                    "cancelled",
                    "the microphone was stopped before it opened",
                    null
                );
            }
        }
        // A second start while capture runs reopens nothing and returns the current snapshot
        // labelled with the rate passed in this call.
        if (micRunning) return effectsSnapshot(sampleRate);
        // Only these four rates are accepted; any other rate fails before any record is built.
        if (!Arrays.asList(8000, 16000, 24000, 48000).contains(sampleRate)) {
            throw new IllegalArgumentException("unsupported sample rate");
        }
        // One frame is 20 ms of mono samples: 16000 / 50 = 320 samples, 640 bytes once encoded.
        int frame = sampleRate / 50; // 20ms mono int16
        // getMinBufferSize returns a negative error code when the device cannot record in this
        // format, which the check below turns into start_failed.
        int minBuf = AudioRecord.getMinBufferSize(
            sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        );
        if (minBuf <= 0) {
            throw new CatalogException(
                "start_failed",
                "this sample rate is not supported by the microphone",
                null
            );
        }

        // The opener builds a record from the rate, the minimum buffer and the frame size for one
        // capture source and returns null when that source cannot be opened.
        AudioRecordOpener build = new AudioRecordOpener(sampleRate, minBuf, frame);
        // The first capture source that opens wins.
        AudioRecord record = null;
        int source = 0;
        // Sources are tried in the order DuplexSettings.earsLevels lists them; the loop stops at
        // the first record that opens.
        for (int candidate : DuplexSettings.earsLevels) {
            AudioRecord attempt = (AudioRecord) build.invoke(candidate);
            if (attempt != null) {
                record = attempt;
                source = candidate;
                break;
            }
        }
        // No source opened, which is reported as the mic being held by another app.
        if (record == null) {
            throw new CatalogException(
                "mic_busy",
                "Another app is using the microphone (a phone call, a "
                    + "recorder or a voice assistant). Close it and try again.",
                null
            );
        }
        // The effects attach to the record's audio session id, so they process only this capture.
        int session = record.getAudioSessionId();
        try {
            // createEffect adds one entry per effect under its key, and a failed effect leaves its
            // field null rather than aborting the start.
            LinkedHashMap<String, Object> effects = new LinkedHashMap<>();
            echoCanceler = (AcousticEchoCanceler) createEffect(
                effects,
                "aec",
                () -> android.media.audiofx.AcousticEchoCanceler.isAvailable(),
                () -> android.media.audiofx.AcousticEchoCanceler.create(session)
            );
            noiseSuppressor = (NoiseSuppressor) createEffect(
                effects,
                "ns",
                () -> android.media.audiofx.NoiseSuppressor.isAvailable(),
                () -> android.media.audiofx.NoiseSuppressor.create(session)
            );
            gainControl = (AutomaticGainControl) createEffect(
                effects,
                "agc",
                () -> android.media.audiofx.AutomaticGainControl.isAvailable(),
                () -> android.media.audiofx.AutomaticGainControl.create(session)
            );
            // Any source other than voice communication is reported as "mic".
            effects.put(
                "source",
                source == MediaRecorder.AudioSource.VOICE_COMMUNICATION
                    ? "voice_communication"
                    : "mic"
            );
            // Published before startRecording, so a later failure still leaves the report of this
            // attempt visible to snapshots.
            effectsState = effects;

            // startRecording can return without throwing yet leave the record stopped when another
            // app holds the mic, so the state is checked right after.
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new CatalogException(
                    "mic_busy",
                    "Another app is using the microphone (a phone call, a "
                        + "recorder or a voice assistant). Close it and try again.",
                    null
                );
            }
        } catch (CatalogException e) {
            // Our own errors pass through unchanged after the effects and the record are released,
            // so nothing stays open on failure.
            releaseEffects();
            record.release();
            throw e;
        } catch (Exception e) {
            // Any other failure also releases everything and is rewrapped as start_failed with the
            // original message.
            releaseEffects();
            record.release();
            throw new CatalogException(
                "start_failed",
                "microphone start failed: " + e.getMessage(),
                null
            );
        }

        // Published only after recording really started, so stopMic and snapshots never see a
        // half-opened record.
        micRecord = record;
        // Echo cancellation only counts when the 16 kHz voice source has an
        // enabled canceler that this app controls; otherwise report it.
        boolean controlled = false;
        // Echo cancellation counts only if all three hold: 16 kHz, the voice-communication source
        // and an enabled canceler.
        if (
            sampleRate == 16000
                && source == MediaRecorder.AudioSource.VOICE_COMMUNICATION
                && isEffectEnabled(echoCanceler)
        ) {
            AudioEffect canceler = echoCanceler;
            if (canceler != null) {
                try {
                    // hasControl is false when another app owns the effect's settings; an
                    // exception here leaves controlled false.
                    if (canceler.hasControl()) controlled = true;
                } catch (Exception ignored) {}
            }
        }
        // With no controlled canceler, a running reference duplex is told so; with no duplex
        // nothing is reported.
        if (!controlled) {
            EchoCanceller pair = referenceDuplex;
            if (pair != null) {
                pair.reportError(
                    "Acoustic echo cancellation is not enabled and "
                        + "controlled for this microphone"
                );
            }
        }
        micRunning = true;
        framesSent = 0;
        // A fresh smoother per start keeps timing from a previous capture out of this one.
        captureClock = new ClockSmoother(sampleRate);
        // The capture task gets the frame size, the record, the rate and the smoother created just
        // above.
        micThread = new Thread(
            new MicCaptureTask(frame, record, sampleRate, captureClock),
            "sprite-mic"
        );
        // Daemon, so the capture thread never keeps the process alive.
        micThread.setDaemon(true);
        micThread.start();
        // Rechecks call mode and communication device now that capture is open; outside a call
        // this returns at once.
        restoreCallRoute("microphone opened");
        Object routeReport = communicationRoute;
        Log.i(
            "SpriteAudio",
            "mic started " +
                sampleRate +
                "Hz effects=" +
                effectsState +
                " route=" +
                routeReport
        );
        return effectsSnapshot(sampleRate);
    }

    /**
     * Advances the generation first so any start requested before this stop fails as cancelled.
     */
    public final synchronized void stopMic() {
        synchronized (micLock) {
            micLock.generation++;
        }
        // Stop any pending playback session and the reference duplex too.
        stopPending(null);
        stopReferenceDuplex(null);
        // Cleared before the join, so startMic can run again only after this synchronized method
        // returns.
        micRunning = false;
        // Join the capture thread before stopping the record and releasing
        // the effects.
        AudioRecord record = micRecord;
        // The record is taken into a local and the field cleared before waiting, so it is stopped
        // and released exactly once here.
        micRecord = null;
        try {
            // Waits at most 300 ms; if the thread has not ended, shutdown goes on and the record
            // is stopped anyway. An interrupt is ignored.
            if (micThread != null) micThread.join(300);
        } catch (InterruptedException ignored) {}
        micThread = null;
        if (record != null) {
            try {
                // A failing stop is ignored so the effects and the record are still released.
                record.stop();
            } catch (Exception ignored) {}
        }
        releaseEffects();
        if (record != null) record.release();
        // Logs only when a record existed, so a stop with no running mic stays quiet.
        if (record != null) {
            Log.i(
                "SpriteAudio",
                "mic stopped after " +
                    framesSent +
                    " frames captureClock=" +
                    (captureClock == null ? null : captureClock.toMap())
            );
        }
    }

    /**
     * Handles set by startMic through createEffect and set back to null by releaseEffects.
     */
    public static AcousticEchoCanceler echoCanceler;
    public static NoiseSuppressor noiseSuppressor;
    public static AutomaticGainControl gainControl;

    // -- reference duplex -------------------------------------------------

    public final synchronized void stopReferenceDuplex(String sessionId) {
        EchoCanceller duplex = referenceDuplex;
        if (duplex == null) return;
        // A null id stops any duplex; a non-null id stops only the duplex whose session id
        // matches.
        if (sessionId != null && !duplex.sessionId.equals(sessionId)) return;
        referenceDuplex = null;
        // The duplex is detached before it is disabled, so snapshots stop reporting it at once.
        duplex.enabled = false;
        Log.i("SpriteAudio", "reference duplex stopped " + duplex.collectStats());
    }

    // -- effects ----------------------------------------------------------

    /** Creates one voice effect when it is available and records in the
     *  report what happened. */
    public static final AudioEffect createEffect(
        LinkedHashMap<String, Object> report,
        String name,
        Function0<Boolean> available,
        Function0<? extends AudioEffect> create
    ) {
        // The entry is added before anything can fail, so the report always has a key for every
        // effect tried.
        LinkedHashMap<String, Object> entry = new LinkedHashMap<>();
        report.put(name, entry);
        AudioEffect effect = null;
        try {
            entry.put("available", available.invoke());
            // Objects.equals treats a null from the availability check as not available.
            if (Objects.equals(entry.get("available"), Boolean.TRUE)) {
                effect = create.invoke();
            } else {
                effect = null;
            }
            entry.put("created", effect != null);
            if (effect != null) {
                // setEnabled returns a status code, recorded as is; getEnabled and hasControl then
                // record what actually took effect.
                entry.put("setEnabledStatus", effect.setEnabled(true));
                entry.put("enabled", effect.getEnabled());
                entry.put("hasControl", effect.hasControl());
                return effect;
            }
            return effect;
        } catch (Exception e) {
            String message = e.getMessage();
            entry.put("error", message == null ? e.getClass().getSimpleName() : message);
            if (effect != null) {
                try {
                    effect.release();
                } catch (Exception ignored) {}
            }
            return null;
        }
    }

    /**
     * Returns false for null and also when getEnabled throws, for example on an effect that was
     * already released.
     */
    public static boolean isEffectEnabled(AudioEffect effect) {
        if (effect != null) {
            try {
                if (effect.getEnabled()) {
                    return true;
                }
            } catch (Exception ignored) {}
        }
        return false;
    }

    /**
     * Each release sits in its own try so a failing one does not skip the rest; all three fields
     * are nulled afterwards.
     */
    public static void releaseEffects() {
        try {
            AudioEffect effect = echoCanceler;
            if (effect != null) effect.release();
        } catch (Exception ignored) {}
        try {
            AudioEffect effect = noiseSuppressor;
            if (effect != null) effect.release();
        } catch (Exception ignored) {}
        try {
            AudioEffect effect = gainControl;
            if (effect != null) effect.release();
        } catch (Exception ignored) {}
        echoCanceler = null;
        noiseSuppressor = null;
        gainControl = null;
    }

    /**
     * Reports the rate given by the caller, the effect states and route details; captureRouteId is
     * null with no record or no routed input device.
     */
    public static Map<String, Object> effectsSnapshot(int sampleRate) {
        AudioRecord record = micRecord;
        Integer captureRouteId;
        AudioDeviceInfo routed;
        if (record != null && (routed = record.getRoutedDevice()) != null) {
            captureRouteId = routed.getId();
        } else {
            captureRouteId = null;
        }
        EchoCanceller duplex = referenceDuplex;
        ClockSmoother smoother = captureClock;
        // mapOf keeps insertion order; frameMs is 20 to match the sampleRate / 50 frame size used
        // by startMic.
        return MapsKt.mapOf(
            new Pair<>("sampleRate", sampleRate),
            new Pair<>("frameMs", 20),
            new Pair<>("aec", isEffectEnabled(echoCanceler)),
            new Pair<>("ns", isEffectEnabled(noiseSuppressor)),
            new Pair<>("agc", isEffectEnabled(gainControl)),
            new Pair<>("effects", effectsState),
            new Pair<>("communicationRoute", communicationRoute),
            new Pair<>("captureRouteId", captureRouteId),
            new Pair<>("referenceDuplex", duplex != null ? duplex.collectStats() : null),
            new Pair<>("captureClock", smoother != null ? smoother.toMap() : null)
        );
    }

    /**
     * Adds counters, repair details and playback state to the capture report, but no sample rate.
     */
    public static Map<String, Object> statusSnapshot() {
        EchoCanceller duplex = referenceDuplex;
        ClockSmoother smoother = captureClock;
        return MapsKt.mapOf(
            new Pair<>("micRunning", micRunning),
            new Pair<>("framesSent", framesSent),
            new Pair<>("aec", isEffectEnabled(echoCanceler)),
            new Pair<>("ns", isEffectEnabled(noiseSuppressor)),
            new Pair<>("effects", effectsState),
            new Pair<>("communicationRoute", communicationRoute),
            new Pair<>("routeRepairs", routeRepairs),
            new Pair<>("lastRouteRepair", lastRouteRepair),
            new Pair<>("referenceDuplex", duplex != null ? duplex.collectStats() : null),
            new Pair<>("captureClock", smoother != null ? smoother.toMap() : null),
            new Pair<>("playing", playingUtteranceId),
            new Pair<>("queued", playbackQueue.size()),
            new Pair<>("inCall", inCall)
        );
    }

    // -- PCM conversion ---------------------------------------------------

    /** Encodes a frame as int16 little-endian and sends it. */
    public static void sendFrame(short[] samples) {
        // Two bytes per sample, low byte first; for example -2 (0xFFFE) becomes FE then FF.
        byte[] bytes = new byte[samples.length * 2];
        int length = samples.length;
        for (int i = 0; i < length; i++) {
            short sample = samples[i];
            int offset = i * 2;
            bytes[offset] = (byte) (sample & 0xff);
            // The arithmetic shift keeps the sign bits, and the mask keeps only the high byte.
            bytes[offset + 1] = (byte) (sample >> 8 & 0xff);
        }
        framesSent += 1L;
        // The frame is counted before it is posted to the mic event sink.
        EventSink.mic.postEvent(bytes);
    }

    /** Decodes int16 little-endian PCM. */
    public static final short[] decodePcm16(byte[] bytes) {
        // An odd trailing byte is dropped; bytes 34 12 decode to 0x1234.
        int count = bytes.length / 2;
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            int offset = i * 2;
            int low = bytes[offset] & 0xff;
            // The high byte is not masked, so its sign extends: FE FF gives (-1 << 8) | 0xFE = -2.
            samples[i] = (short) (bytes[offset + 1] << 8 | low);
        }
        return samples;
    }

    /** Decodes int16 little-endian PCM. */
    public static final short[] decodePcm16Copy(byte[] bytes) {
        // Same decoding into a newly allocated array; an odd trailing byte is dropped.
        int count = bytes.length / 2;
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            int offset = i * 2;
            int low = bytes[offset] & 0xff;
            samples[i] = (short) (bytes[offset + 1] << 8 | low);
        }
        return samples;
    }

    // -- call routing -----------------------------------------------------

    public static void selectCommunicationDevice(AudioManager manager, AudioDeviceInfo info) {
        // With no device to select, neither the route nor the route report changes.
        if (info == null) {
            return;
        }
        // The selection can be refused or substituted, so the device actually in use is read back
        // and reported next to the request.
        boolean accepted = manager.setCommunicationDevice(info);
        AudioDeviceInfo selected = manager.getCommunicationDevice();
        communicationRoute = MapsKt.mapOf(
            new Pair<>("requestedId", info.getId()),
            new Pair<>("requestedType", info.getType()),
            new Pair<>("accepted", accepted),
            new Pair<>("selectedId", selected != null ? Integer.valueOf(selected.getId()) : null),
            new Pair<>("selectedType", selected != null ? Integer.valueOf(selected.getType()) : null)
        );
    }

    public static Map<String, Object> describeRoute(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int sdk = Build.VERSION.SDK_INT;
        String route = null;
        Integer type;
        boolean speaker;
        // From API 31 the communication device decides: no device or the built-in speaker counts
        // as speaker.
        if (sdk >= 31) {
            AudioDeviceInfo device = manager.getCommunicationDevice();
            if (device != null) {
                type = device.getType();
            } else {
                type = null;
            }
            speaker = type == null || type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        } else {
            // Before API 31 only the speakerphone flag is known, so a type is reported only when
            // it is on.
            speaker = manager.isSpeakerphoneOn();
            type = speaker ? Integer.valueOf(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) : null;
        }
        String wanted;
        // The wanted route comes from commRouteType from API 31 and from speakerOn before that.
        if (sdk >= 31) {
            wanted = AudioDevices.deviceLabel(commRouteType);
        } else {
            wanted = speakerOn ? "speaker" : "headset";
        }
        String named = AudioDevices.deviceLabel(type);
        // A device with no label is reported as earpiece_or_headset only during a call with the
        // speaker off; otherwise route stays null.
        if (named == null) {
            if (inCall && !speaker) {
                route = "earpiece_or_headset";
            }
        } else {
            route = named;
        }
        return MapsKt.mapOf(
            new Pair<>("route", route),
            new Pair<>("type", type),
            new Pair<>("speaker", speaker),
            new Pair<>("mode", manager.getMode()),
            new Pair<>("inCall", inCall),
            new Pair<>("wanted", wanted),
            new Pair<>("repairs", routeRepairs),
            new Pair<>("lastRepair", lastRouteRepair)
        );
    }

    /** Puts the call mode and route back when something else changed them. */
    public static void restoreCallRoute(String reason) {
        Context context = appContext;
        // Does nothing outside a call or before setCallMode or setSpeaker stored a context.
        if (context == null || !inCall) {
            return;
        }
        try {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ArrayList<String> repairs = new ArrayList<>();
            // The old mode number is recorded before it is overwritten, so the repair text shows
            // what was found.
            if (manager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                repairs.add("mode " + manager.getMode());
                manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            if (Build.VERSION.SDK_INT >= 31) {
                Integer wantedType = commRouteType;
                AudioDeviceInfo current = manager.getCommunicationDevice();
                // A repair is attempted only when a type was chosen for the call and the current
                // device is missing or of another type.
                if (wantedType != null
                        && (current == null || current.getType() != wantedType)) {
                    AudioDeviceInfo match = null;
                    for (AudioDeviceInfo device : manager.getAvailableCommunicationDevices()) {
                        if (device.getType() == wantedType) {
                            match = device;
                            break;
                        }
                    }
                    // If the wanted type is no longer offered, the route is left alone and no
                    // repair is recorded.
                    if (match != null) {
                        repairs.add("device " + AudioDevices.deviceLabel(current != null
                                ? Integer.valueOf(current.getType()) : null));
                        selectCommunicationDevice(manager, match);
                    }
                }
            } else if (manager.isSpeakerphoneOn() != speakerOn) {
                // Records the value found, which is the opposite of speakerOn since the two differ
                // here.
                repairs.add("speakerphone " + !speakerOn);
                manager.setSpeakerphoneOn(speakerOn);
            }
            // Several repairs in one check count as one, joined into a single text.
            if (!repairs.isEmpty()) {
                routeRepairs++;
                lastRouteRepair = reason + ": " + String.join(", ", repairs);
                Log.i("SpriteAudio", "call route put back (" + lastRouteRepair + ") -> " + communicationRoute);
            }
        } catch (Exception e) {
            // Failures are only logged, so a route check from startMic never aborts a start.
            Log.w("SpriteAudio", "call route check failed: " + e.getMessage());
        }
    }

    /**
     * From API 33 returns the device types media playback would use; below that, every output
     * device; an empty list on any failure.
     */
    public static List<Integer> mediaOutputTypes(AudioManager manager) {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                List<AudioDeviceInfo> devices = manager.getAudioDevicesForAttributes(
                        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
                ArrayList<Integer> types = new ArrayList<>(devices.size());
                for (AudioDeviceInfo device : devices) {
                    types.add(device.getType());
                }
                return types;
            }
            return outputDeviceTypes(manager);
        } catch (Exception e) {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Lists every output device type, or an empty list if the query throws.
     */
    public static List<Integer> outputDeviceTypes(AudioManager manager) {
        try {
            AudioDeviceInfo[] devices = manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            ArrayList<Integer> types = new ArrayList<>(devices.length);
            for (AudioDeviceInfo device : devices) {
                types.add(device.getType());
            }
            return types;
        } catch (Exception e) {
            return CollectionsKt.emptyList();
        }
    }

    public static void setCallMode(Context context, boolean enabled) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The application context is kept for restoreCallRoute, which runs without a passed
        // context.
        appContext = context.getApplicationContext();
        // Set before the try, so the call flag changes even if the audio manager calls below fail.
        inCall = enabled;
        boolean speaker = true;
        AudioDeviceInfo match = null;
        try {
            if (enabled) {
                // Repair counters restart at each call start.
                routeRepairs = 0;
                lastRouteRepair = null;
                manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (Build.VERSION.SDK_INT >= 31) {
                    List<AudioDeviceInfo> offered = manager.getAvailableCommunicationDevices();
                    List<Integer> media = mediaOutputTypes(manager);
                    ArrayList<Integer> offeredTypes = new ArrayList<>(offered.size());
                    for (AudioDeviceInfo device : offered) {
                        offeredTypes.add(device.getType());
                    }
                    // A null type leaves match null, so selectCommunicationDevice below changes
                    // nothing.
                    Integer type = AudioDevices.chooseDevice(offeredTypes, media);
                    // Remembered so restoreCallRoute and describeRoute target the same device type
                    // for the whole call.
                    commRouteType = type;
                    for (AudioDeviceInfo device : offered) {
                        if (type != null && device.getType() == type) {
                            match = device;
                            break;
                        }
                    }
                    selectCommunicationDevice(manager, match);
                    String route = AudioDevices.deviceLabel(type);
                    ArrayList<Integer> offeredNow = new ArrayList<>(offered.size());
                    for (AudioDeviceInfo device : offered) {
                        offeredNow.add(device.getType());
                    }
                    Object routeReport = communicationRoute;
                    Log.i("SpriteAudio", "call route: " + route + " (offered " + offeredNow + ", media " + media + ") -> " + routeReport);
                    // Returning here skips the end-of-call reset further down.
                    return;
                }
                // Before API 31 the only choice is speakerphone on or off.
                List<Integer> outputs = outputDeviceTypes(manager);
                // Any private output (headset and the like) turns the speaker off.
                for (int headset : AudioDevices.FALLBACK_TYPES) {
                    if (outputs.contains(headset)) {
                        speaker = false;
                        break;
                    }
                }
                // Remembered so restoreCallRoute can put the speakerphone back if something
                // changes it.
                speakerOn = speaker;
                manager.setSpeakerphoneOn(speakerOn);
                Log.i("SpriteAudio", "call route: speakerphone " + speakerOn + " (outputs " + outputDeviceTypes(manager) + ")");
                return;
            }
            // Ending a call releases the communication device or turns speakerphone off, then goes
            // back to normal mode.
            if (Build.VERSION.SDK_INT >= 31) {
                manager.clearCommunicationDevice();
            } else {
                manager.setSpeakerphoneOn(false);
            }
            manager.setMode(AudioManager.MODE_NORMAL);
            // Route state is reset, and speakerOn goes back to true, the value it starts with.
            communicationRoute = MapsKt.emptyMap();
            commRouteType = null;
            speakerOn = true;
        } catch (Exception e) {
            // Any failure is only logged; fields already set above keep their new values.
            Log.w("SpriteAudio", "call mode change failed: " + e.getMessage());
        }
    }

    public static Map<String, Object> setSpeaker(Context context, boolean on) {
        Integer speakerType = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        Integer earpieceType = AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        appContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 31) {
            List<AudioDeviceInfo> offered = manager.getAvailableCommunicationDevices();
            ArrayList<Integer> types = new ArrayList<>(offered.size());
            for (AudioDeviceInfo device : offered) {
                types.add(device.getType());
            }
            // Turning the speaker on selects it only if it is offered; otherwise type becomes null
            // and nothing changes.
            Integer type = speakerType;
            if (!on) {
                // Turning it off picks the first offered type from the preferred list, then the
                // fallback list, and only if neither list has an offered type, the built-in
                // earpiece.
                ArrayList<Integer> candidates = new ArrayList<>(AudioDevices.PREFERRED_TYPES);
                candidates.addAll(AudioDevices.FALLBACK_TYPES);
                type = null;
                for (Integer candidate : candidates) {
                    if (types.contains(candidate.intValue())) {
                        type = candidate;
                        break;
                    }
                }
                if (type == null) {
                    if (types.contains(earpieceType)) {
                        type = earpieceType;
                    } else {
                        type = null;
                    }
                }
            } else if (!types.contains(speakerType)) {
                type = null;
            }
            // commRouteType changes only when a type was found, so a failed request leaves the
            // previous choice for route repairs.
            if (type != null) {
                commRouteType = type;
                AudioDeviceInfo match = null;
                for (AudioDeviceInfo device : offered) {
                    if (device.getType() == type) {
                        match = device;
                        break;
                    }
                }
                selectCommunicationDevice(manager, match);
            }
        } else {
            // Before API 31 the wish is stored so restoreCallRoute can put it back later.
            speakerOn = on;
            manager.setSpeakerphoneOn(on);
        }
        Log.i("SpriteAudio", "call route: Speaker " + (on ? "on" : "off") + " -> " + communicationRoute);
        // Returns the route as it reads after the change, which may differ from what was asked.
        return describeRoute(context);
    }

    // -- permission -------------------------------------------------------

    public static void checkMicPermission(
        Context context,
        Activity activity,
        boolean request,
        Function1<? super MicPermissionState, Unit> callback
    ) {
        // Zero is PackageManager.PERMISSION_GRANTED.
        boolean granted = ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0;
        SharedPreferences prefs = context.getSharedPreferences("sprite_audio", Context.MODE_PRIVATE);
        boolean rationale;
        if (activity != null) {
            try {
                // Without an activity, or when the rationale check throws, rationale counts as
                // false.
                rationale = MicPermission.shouldShowRationale(activity);
            } catch (Exception e) {
                rationale = false;
            }
        } else {
            rationale = false;
        }
        boolean asked = prefs.getBoolean("mic_permission_asked", false);
        MicPermissionState state;
        // Granted wins; otherwise a rationale means DENIED, a previous ask without rationale means
        // BLOCKED, and never asked means ASK.
        if (granted) {
            state = MicPermissionState.GRANTED;
        } else if (rationale) {
            state = MicPermissionState.DENIED;
        } else if (asked) {
            state = MicPermissionState.BLOCKED;
        } else {
            state = MicPermissionState.ASK;
        }
        // A prompt is attempted only on request and only when the permission is missing.
        if (request && state != MicPermissionState.GRANTED) {
            ComponentActivity host;
            if (activity instanceof ComponentActivity) {
                host = (ComponentActivity) activity;
            } else {
                host = null;
            }
            // The prompt needs a ComponentActivity; without one the callback gets NO_SCREEN at
            // once.
            if (host == null) {
                callback.invoke(MicPermissionState.NO_SCREEN);
                return;
            }
            // The prompt runs on the main thread and passes its result to the callback itself.
            MainThread.post(new PermissionPrompt(prefs, host, callback, 5));
            return;
        }
        // Without a request, or when already granted, the callback runs synchronously on the
        // calling thread.
        callback.invoke(state);
    }

    // -- playback ---------------------------------------------------------

    public final void enqueuePlayback(Context context, byte[] pcm, int sampleRate, String utteranceId) {
        // Accepts rates from 8000 up to 48000 inclusive.
        if (8000 <= sampleRate && sampleRate < 48001) {
            // An odd byte count cannot be int16 PCM, so it is rejected before anything is queued.
            if (pcm.length % 2 == 0) {
                try {
                    // put on this unbounded deque does not block; an InterruptedException is
                    // rethrown unchecked through sneakyThrow.
                    playbackQueue.put(new TaggedPayload(sampleRate, utteranceId, pcm));
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
                Context applicationContext = context.getApplicationContext();
                synchronized (this) {
                    Thread thread = playbackThread;
                    // Start a new playback thread when none runs for the
                    // current generation.
                    if (thread == null || !thread.isAlive() || playbackSessionId != playbackGeneration) {
                        // The thread gets the generation it was started for; after stopPlayback
                        // moves the generation from 1 to 2 and sets the session id to -1, the next
                        // enqueue starts a thread for 2.
                        int generation = playbackSessionId = playbackGeneration;
                        Thread playback = new Thread(new AudioPlaybackTask(applicationContext, generation), "sprite-playback");
                        playback.setDaemon(true);
                        playback.start();
                        playbackThread = playback;
                        return;
                    }
                }
                return;
            }
            // Bad input is reported through ErrorReporter rather than thrown.
            ErrorReporter.report("start_failed", "pcm must be int16 little-endian", null);
            return;
        }
        ErrorReporter.report("start_failed", "unsupported sample rate " + sampleRate, null);
    }

    public static void releasePlaybackTrack() {
        // The timeline anchor is closed at the current time before the track goes away.
        playbackTimeline.closeAnchor(playbackAnchor, System.nanoTime());
        AudioTrack track = playbackTrack;
        if (track != null) {
            try {
                track.pause();
                track.flush();
                track.stop();
            } catch (Exception ignored) {}
            // release runs outside the try, so the track is released even if pause, flush or stop
            // threw.
            track.release();
        }
        playbackTrack = null;
        playbackCount = 0;
    }

    public final void stopPlayback() {
        // The queue is drained before the lock, so a running playback thread cannot pick up these
        // items.
        ArrayList<TaggedPayload> drained = new ArrayList<>();
        playbackQueue.drainTo(drained);
        synchronized (this) {
            // Advancing the generation and clearing the session id makes the next enqueue start a
            // new thread.
            playbackGeneration++;
            Thread thread = playbackThread;
            if (thread != null) {
                thread.interrupt();
            }
            playbackThread = null;
            playbackSessionId = -1;
            releasePlaybackTrack();
        }
        // The current utterance and every drained one each get a "stopped" event, current first.
        String playing = playingUtteranceId;
        if (playing != null) {
            EventSink.audioEvents.postEvent(MapsKt.mapOf(
                new Pair<>("type", "stopped"),
                new Pair<>("utteranceId", playing)
            ));
        }
        playingUtteranceId = null;
        for (TaggedPayload payload : drained) {
            EventSink.audioEvents.postEvent(MapsKt.mapOf(
                new Pair<>("type", "stopped"),
                new Pair<>("utteranceId", payload.tag)
            ));
        }
    }

    public final void stopPending(String id) {
        TurnTakingSession session;
        // A null id takes any pending session; otherwise only the one whose id matches is taken
        // and cleared.
        synchronized (this) {
            TurnTakingSession pending = pendingPlayback;
            session = null;
            if (pending != null) {
                if (id != null && !pending.sessionId.equals(id)) {
                    pending = null;
                }
                if (pending != null) {
                    pendingPlayback = null;
                    session = pending;
                }
            }
        }
        if (session != null) {
            // Shut down outside the lock: running is cleared, the ready latch is released so
            // anything waiting on it wakes, then the session resets.
            session.running.set(false);
            session.readyLatch.countDown();
            session.reset();
        }
    }

    /**
     * The unchecked cast to T is erased, so the checked exception is thrown without being
     * declared; the method never returns, and its return type lets callers write throw
     * sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
