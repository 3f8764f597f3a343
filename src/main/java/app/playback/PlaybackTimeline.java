package app.playback;

import app.runtime.AudioChunk;
import app.runtime.ReferenceFrame;
import app.runtime.StreamCursor;

import kotlin.collections.ArrayDeque;

/**
 * The playback reference: one StreamCursor per AudioTrack (an anchor), holding the last 20 s of
 * the samples written to it, so that the microphone loop can fetch what the speaker played at the
 * time a mic frame was captured.
 */
public final class PlaybackTimeline {
    /** Oldest first; only the newest cursor can be open. */
    public final ArrayDeque<StreamCursor> tracks = new ArrayDeque<>();
    public long lastAnchor;

    /** Starts the timeline of a new track and returns its anchor id. */
    public final synchronized long openAnchor(int sampleRate, long nowNanos) {
        for (StreamCursor cursor : tracks) {
            if (cursor.open) {
                cursor.open = false;
                cursor.lastSeen = nowNanos;
            }
        }
        long anchor = ++lastAnchor;
        tracks.addLast(new StreamCursor(anchor, sampleRate, nowNanos));
        // Closed tracks are only kept for lookups that are still in flight.
        while (tracks.size() > 4) {
            tracks.removeFirst();
        }
        return anchor;
    }

    /** Ends the timeline of a track: its samples count as reference only for lookups in flight. */
    public final synchronized void closeAnchor(long anchor, long nowNanos) {
        for (StreamCursor cursor : tracks) {
            if (cursor.sessionId == anchor && cursor.open) {
                cursor.open = false;
                cursor.lastSeen = nowNanos;
            }
        }
    }

    /**
     * The reference for count mic samples at micRate that end at endNanos. headFrames is the
     * track's playback head, read at headNanos. Samples not held (silence, gaps, other tracks)
     * read as 0. speaking is whether the track still had written audio to play at that time.
     */
    public final synchronized ReferenceFrame referenceFor(
        long anchor, long headFrames, long headNanos, int micRate, int count, long endNanos
    ) {
        float[] pcm = new float[count];
        StreamCursor cursor = null;
        for (StreamCursor candidate : tracks) {
            if (candidate.sessionId == anchor) cursor = candidate;
        }
        if (cursor == null) return new ReferenceFrame(pcm, false);
        int rate = cursor.channel;
        long end = headFrames - (headNanos - endNanos) * rate / 1_000_000_000L;
        long start = end - (long) count * rate / micRate;
        boolean speaking = false;
        for (Object element : cursor.buffer) {
            AudioChunk chunk = (AudioChunk) element;
            long chunkEnd = chunk.firstSample + chunk.pcm.length;
            if (chunkEnd <= start || chunk.firstSample >= end) continue;
            for (int i = 0; i < count; i++) {
                long index = start + (long) i * rate / micRate;
                if (index >= chunk.firstSample && index < chunkEnd) {
                    pcm[i] = chunk.pcm[(int) (index - chunk.firstSample)] / 32768.0f;
                }
            }
        }
        if (end > 0 && start < cursor.bytesRead) {
            speaking = true;
        }
        return new ReferenceFrame(pcm, speaking);
    }
}
