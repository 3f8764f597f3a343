/*
 * Plays queued speech audio on a dedicated thread for one playback generation, stopping as soon as
 * SpriteAudio.playbackGeneration moves on. Each queued TaggedPayload carries a sample rate in
 * code, little-endian 16-bit samples in payload and an utterance id in tag. The task reuses or
 * rebuilds the shared AudioTrack under the SpriteAudio lock, records every 20 ms chunk in
 * SpriteAudio.playbackTimeline before writing it, then waits for the playback head to reach the
 * written frames. Progress goes to EventSink.audioEvents as a started event followed by done or
 * stopped. The thread ends after two idle seconds with an empty queue, on interrupt, or when its
 * generation is superseded.
 */
package app.runtime;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;
import app.playback.PlaybackTimeline;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class AudioPlaybackTask implements Runnable {
    /**
     * Generation this task was started for; every loop compares it with
     * SpriteAudio.playbackGeneration to learn whether a newer task has taken over.
     */
    public final int generation;

    public AudioPlaybackTask(Context context, int generation) {
        this.generation = generation;
    }

    @Override
    public final void run() {
        SpriteAudio spriteAudio = SpriteAudio.INSTANCE;
        final int currentGeneration = this.generation;
        Process.setThreadPriority(-19); // ANDROID_PRIORITY_URGENT_AUDIO
        
        // The check runs before each poll, so a task for an older generation exits at its next
        // turn without taking from the queue.
        while (currentGeneration == SpriteAudio.playbackGeneration) {
            LinkedBlockingDeque queue;
            TaggedPayload item;
            AudioTrack audioTrack = null;
            try {
                queue = SpriteAudio.playbackQueue;
                // Waits up to two seconds; an interrupt here ends the task at once without posting
                // any event.
                item = (TaggedPayload) queue.poll(2L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            
            // Timed out: the SpriteAudio lock is held so the emptiness check and the track release
            // cannot interleave with other code holding that lock; if an item arrived meanwhile,
            // the loop polls again.
            if (item == null) {
                synchronized (spriteAudio) {
                    if (!queue.isEmpty()) {
                        continue;
                    }
                    if (currentGeneration == SpriteAudio.playbackGeneration) {
                        // The session id is cleared only if it still names this generation, and
                        // the track is kept while a call is active; control then falls through to
                        // the break and the thread exits.
                        if (SpriteAudio.playbackSessionId == currentGeneration) {
                            SpriteAudio.playbackSessionId = -1;
                        }
                        if (!SpriteAudio.inCall) {
                            SpriteAudio.releasePlaybackTrack();
                        }
                    }
                }
            } else {
                if (currentGeneration == SpriteAudio.playbackGeneration) {
                    // The item's code serves as the sample rate, e.g. 24000 Hz.
                    int sampleRate = item.code;
                    
                    synchronized (spriteAudio) {
                        int usage = SpriteAudio.inCall ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_ASSISTANT;
                        AudioTrack currentTrack = SpriteAudio.playbackTrack;
                        // The current track is reused only when both its sample rate (kept in
                        // playbackCount) and its usage (kept in spareCounter) match, so entering
                        // or leaving a call rebuilds the track.
                        if (currentTrack != null && SpriteAudio.playbackCount == sampleRate && SpriteAudio.spareCounter == usage) {
                            audioTrack = currentTrack;
                        } else {
                            if (currentTrack != null) {
                                // The old track's anchor in the timeline is closed before stop and
                                // release, so the timeline stops expecting samples for it.
                                SpriteAudio.playbackTimeline.closeAnchor(SpriteAudio.playbackAnchor, System.nanoTime());
                                try {
                                    currentTrack.stop();
                                } catch (Exception e) {
                                    // ignore
                                }
                                currentTrack.release();
                                SpriteAudio.playbackTrack = null;
                            }
                            // Queried with the same format values as the builder below; a
                            // non-positive result signals an unsupported configuration or error
                            // and leaves audioTrack null.
                            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, 4, 2);
                            if (minBufferSize > 0) {
                                AudioTrack newTrack = null;
                                try {
                                    AudioTrack.Builder builder = new AudioTrack.Builder();
                                    AudioAttributes.Builder usageBuilder = new AudioAttributes.Builder().setUsage(usage);
                                    int contentType = 1; // CONTENT_TYPE_SPEECH
                                    // The buffer is the larger of the minimum size and
                                    // sampleRate/5*2 bytes; at 24000 Hz that is 9600 bytes, 200 ms
                                    // of two-byte frames. A build failure is only logged and
                                    // leaves newTrack null.
                                    newTrack = builder
                                            .setAudioAttributes(usageBuilder.setContentType(contentType).build())
                                            .setAudioFormat(new AudioFormat.Builder().setSampleRate(sampleRate).setEncoding(2).setChannelMask(4).build())
                                            .setBufferSizeInBytes(Math.max(minBufferSize, ((sampleRate / 5) * 2)))
                                            .setTransferMode(1)
                                            .build();
                                } catch (Exception e) {
                                    Log.w("SpriteAudio", "AudioTrack build failed: " + e.getMessage());
                                }
                                if (newTrack != null) {
                                    newTrack.play();
                                    SpriteAudio.playbackTrack = newTrack;
                                    audioTrack = newTrack;
                                    SpriteAudio.playbackCount = sampleRate;
                                    SpriteAudio.spareCounter = usage;
                                    // Reset because lastSessionStamp counts frames written to this
                                    // track and is compared with its playback head, which starts
                                    // from zero on a new track.
                                    SpriteAudio.lastSessionStamp = 0L;
                                    // The anchor id picks out this track's cursor in the timeline
                                    // and is used below as streamId.
                                    SpriteAudio.playbackAnchor = SpriteAudio.playbackTimeline.openAnchor(sampleRate, System.nanoTime());
                                    if (usage == AudioAttributes.USAGE_VOICE_COMMUNICATION) {
                                        SpriteAudio.restoreCallRoute("call track started");
                                    }
                                }
                            }
                        }
                    }
                    // No usable track: the utterance is reported stopped with an error and the
                    // loop moves on to the next item.
                    if (audioTrack == null) {
                        EventSink.audioEvents.postEvent(MapsKt.mapOf(new Pair[] {
                                new Pair("type", "stopped"),
                                new Pair("utteranceId", item.tag),
                                new Pair("error", "audio output unavailable")}));
                    } else {
                        long streamId = SpriteAudio.playbackAnchor;
                        SpriteAudio.playingUtteranceId = item.tag;
                        // Frames already written to the track before this item; adding
                        // framesToPlay gives the head position at which this item has fully
                        // played.
                        long streamStartStamp = SpriteAudio.lastSessionStamp;
                        // Two bytes per frame, so a 48000-byte payload gives 24000 frames.
                        int framesToPlay = item.payload.length / 2;
                        EventSink.audioEvents.postEvent(MapsKt.mapOf(new Pair[] {
                                new Pair("type", "started"),
                                new Pair("utteranceId", item.tag),
                                new Pair("frames", Integer.valueOf(framesToPlay)),
                                new Pair("sampleRate", Integer.valueOf(item.code))}));
                        
                        int offset = 0;
                        int bytesWritten = -1;
                        // Write in 20 ms chunks, recording each chunk in the playback timeline first
                        while (offset < item.payload.length && currentGeneration == SpriteAudio.playbackGeneration) {
                            // Chunk size is code/50 frames times two bytes: at 24000 Hz, 960 bytes
                            // or 480 frames; the last chunk takes whatever remains.
                            int payloadChunkSize = Math.min((item.code / 50) * 2, item.payload.length - offset);
                            PlaybackTimeline timeline = SpriteAudio.playbackTimeline;
                            byte[] streamPayload = item.payload;
                            // The timeline lock is held while the cursor is found and extended, so
                            // other users of the timeline see each chunk whole; a missing cursor
                            // throws IllegalStateException out of run and ends the thread.
                            synchronized (timeline) {
                                Iterable tracks = timeline.tracks;
                                StreamCursor cursor = null;
                                for (Object elem : tracks) {
                                    if (((StreamCursor) elem).sessionId == streamId) {
                                        cursor = (StreamCursor) elem;
                                        break;
                                    }
                                }
                                if (cursor == null) {
                                    throw new IllegalStateException("unknown playback track");
                                } else if (payloadChunkSize % 2 == 0 && offset >= 0) {
                                    if (offset + payloadChunkSize <= streamPayload.length) {
                                        long startSample = cursor.bytesRead;
                                        short[] pcmChunk = new short[payloadChunkSize / 2];
                                        for (int i = 0; i < pcmChunk.length; i++) {
                                            int streamOffset = offset + (i * 2);
                                            // The low byte is masked to unsigned and the high byte
                                            // shifted with its sign, giving a signed little-endian
                                            // 16-bit sample.
                                            pcmChunk[i] = (short) ((streamPayload[streamOffset] & 255) | (streamPayload[streamOffset + 1] << 8));
                                        }
                                        cursor.buffer.addLast(new AudioChunk(startSample, pcmChunk));
                                        // bytesRead is advanced by sample count, not bytes,
                                        // matching the unit it is compared in against each chunk's
                                        // firstSample plus pcm length.
                                        cursor.bytesRead += pcmChunk.length;
                                        // Drop chunks that fell out of the retained reference window
                                        long windowStart = cursor.bytesRead - (cursor.channel * 20L);
                                        while (!cursor.buffer.isEmpty()) {
                                            AudioChunk firstChunk = (AudioChunk) cursor.buffer.first();
                                            if ((firstChunk.firstSample + firstChunk.pcm.length) >= windowStart) break;
                                            cursor.buffer.removeFirst();
                                        }
                                    } else {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                } else {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                            }
                            
                            try {
                                // The chunk is recorded in the timeline before it is written, so
                                // the reference never lags the audio sent to the track; any
                                // exception counts as a failed write.
                                bytesWritten = audioTrack.write(item.payload, offset, payloadChunkSize);
                            } catch (Exception e) {
                                bytesWritten = -1;
                            }
                            
                            if (bytesWritten == payloadChunkSize) {
                                if (currentGeneration == SpriteAudio.playbackGeneration) {
                                    // Advanced only while still current, keeping the stamp tied to
                                    // frames this generation wrote.
                                    SpriteAudio.lastSessionStamp += bytesWritten / 2;
                                }
                                offset += bytesWritten;
                            } else {
                                boolean isStale = currentGeneration != SpriteAudio.playbackGeneration;
                                // A short or failed write while still current marks the cursor
                                // closed and reports the broken reference to the pending session
                                // and the echo canceller; a stale task just stops writing.
                                if (bytesWritten != payloadChunkSize && !isStale) {
                                    PlaybackTimeline timeline2 = SpriteAudio.playbackTimeline;
                                    synchronized (timeline2) {
                                        Iterable tracks = timeline2.tracks;
                                        StreamCursor cursor = null;
                                        for (Object elem : tracks) {
                                            if (((StreamCursor) elem).sessionId == streamId) {
                                                cursor = (StreamCursor) elem;
                                                break;
                                            }
                                        }
                                        if (cursor != null) {
                                            cursor.open = false;
                                        }
                                    }
                                    TurnTakingSession pendingSession = SpriteAudio.pendingPlayback;
                                    if (pendingSession != null) {
                                        pendingSession.reportError("Playback reference was interrupted by a partial audio write");
                                    }
                                    EchoCanceller referenceUsb = SpriteAudio.referenceDuplex;
                                    if (referenceUsb != null) {
                                        referenceUsb.reportError("Playback reference was interrupted by a partial audio write");
                                    }
                                }
                                break;
                            }
                        }
                        
                        // target is a frame count on the same scale as the track's playback head.
                        long target = streamStartStamp + framesToPlay;
                        long nowStart = System.currentTimeMillis();
                        // The deadline is the item's play time plus 1.5 s: 24000 frames at 24000
                        // Hz give 1000 ms, so 2500 ms from now.
                        long drainDeadline = nowStart + (framesToPlay * 1000L) / item.code + 1500;
                        
                        // Wait until the written frames have played, or almost so when another item is queued
                        while (currentGeneration == SpriteAudio.playbackGeneration) {
                            if (System.currentTimeMillis() >= drainDeadline) {
                                break;
                            }
                            // The head position is read as an unsigned 32-bit value.
                            long headPosition = audioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
                            if (headPosition >= target) {
                                break;
                            }
                            // With another item waiting, the wait ends code/50 frames (20 ms)
                            // early so the next item's writing starts before this one fully
                            // drains.
                            if (!SpriteAudio.playbackQueue.isEmpty() && headPosition >= target - (item.code / 50)) {
                                break;
                            }
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                // Interrupted while draining: the item is reported stopped, the
                                // playing id is cleared only if no other utterance replaced it,
                                // and the thread ends.
                                EventSink.audioEvents.postEvent(MapsKt.mapOf(new Pair[] {
                                        new Pair("type", "stopped"),
                                        new Pair("utteranceId", item.tag)}));
                                if (Intrinsics.areEqual(SpriteAudio.playingUtteranceId, item.tag)) {
                                    SpriteAudio.playingUtteranceId = null;
                                }
                                return;
                            }
                        }
                        
                        // done is posted only if the generation survived both writing and
                        // draining; otherwise the utterance is reported stopped.
                        if (currentGeneration == SpriteAudio.playbackGeneration) {
                            EventSink.audioEvents.postEvent(MapsKt.mapOf(new Pair[] {
                                    new Pair("type", "done"),
                                    new Pair("utteranceId", item.tag)}));
                        } else {
                            EventSink.audioEvents.postEvent(MapsKt.mapOf(new Pair[] {
                                    new Pair("type", "stopped"),
                                    new Pair("utteranceId", item.tag)}));
                        }
                        SpriteAudio.playingUtteranceId = null;
                    }
                    continue;
                } else {
                    // A newer generation owns the queue: hand the item back
                    try {
                        // putFirst returns the item to the head so the newer generation's task
                        // plays it first; the thread then exits through the break below.
                        queue.putFirst(item);
                    } catch (InterruptedException e) {
                        throw sneakyThrow(e);
                    }
                }
            }
            break;
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
