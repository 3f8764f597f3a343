package app.runtime;

import android.media.AudioDeviceInfo;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

/**
 * The "sprite-mic" loop: reads 20 ms frames from the record while the microphone runs, stamps
 * each on the capture clock, passes it through the reference duplex's echo gate and to the
 * turn-taking session with the aligned playback reference, and sends it to Dart.
 */
public final class MicCaptureTask implements Runnable {
    public final int frame;
    public final AudioRecord record;
    public final int sampleRate;
    public final ClockSmoother clock;

    public MicCaptureTask(int frame, AudioRecord record, int sampleRate, ClockSmoother clock) {
        this.frame = frame;
        this.record = record;
        this.sampleRate = sampleRate;
        this.clock = clock;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(-19); // ANDROID_PRIORITY_URGENT_AUDIO
        long endFrame = 0;
        // A frame read in part stays across rounds until it is full.
        short[] pcm = new short[frame];
        int filled = 0;
        while (SpriteAudio.micRunning && SpriteAudio.micRecord == record) {
            int read = 0;
            while (filled < frame && SpriteAudio.micRunning) {
                try {
                    read = record.read(pcm, filled, frame - filled);
                } catch (Exception e) {
                    read = -1;
                }
                if (read <= 0) break;
                filled += read;
            }
            if (read < 0) {
                if (SpriteAudio.micRunning) Log.w("SpriteAudio", "mic read failed: " + read);
                return;
            }
            if (filled < frame) {
                // Nothing more to read yet: wait a little rather than spin, keeping the part read.
                if (read == 0) {
                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                continue;
            }
            endFrame += frame;
            CapturedFrame captured = new CapturedFrame(pcm, endFrame, System.nanoTime());
            pcm = new short[frame];
            filled = 0;
            long frameNanos = clock.observe(captured.endFrame, captured.arrivedNs);
            short[] out = captured.pcm;
            EchoCanceller duplex = SpriteAudio.referenceDuplex;
            TurnTakingSession pending = SpriteAudio.pendingPlayback;
            if ((duplex != null || pending != null) && sampleRate == 16000) {
                ReferenceFrame reference = reference(frameNanos);
                if (duplex != null) {
                    duplex.captureRouteId = deviceId(record.getRoutedDevice());
                    AudioTrack track = SpriteAudio.playbackTrack;
                    duplex.outputRouteId = track != null ? deviceId(track.getRoutedDevice()) : null;
                    out = duplex.processFrame(captured.pcm, reference.pcm, frameNanos);
                }
                if (pending != null) {
                    try {
                        pending.pushAudio(captured.pcm, reference, frameNanos);
                    } catch (Exception e) {
                        pending.reportError("Turn-taking input failed: " + e.getMessage());
                    }
                }
            }
            SpriteAudio.sendFrame(out);
        }
    }

    /** The playback reference aligned with a mic frame that ended at frameNanos. */
    private ReferenceFrame reference(long frameNanos) {
        AudioTrack track = SpriteAudio.playbackTrack;
        long head = 0;
        long headNanos = System.nanoTime();
        if (track != null) {
            try {
                head = track.getPlaybackHeadPosition() & 0xFFFFFFFFL;
            } catch (Exception ignored) {}
        }
        return SpriteAudio.playbackTimeline.referenceFor(
            SpriteAudio.playbackAnchor, head, headNanos, sampleRate, frame, frameNanos);
    }

    private static Integer deviceId(AudioDeviceInfo device) {
        return device != null ? device.getId() : null;
    }
}
