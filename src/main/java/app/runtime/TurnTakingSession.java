/*
 * Runs one on-phone turn-taking session: it starts the libsprite-ears.so executable, packs
 * microphone PCM and a reference signal into fixed-size binary packets, and keeps recent input in
 * a ring buffer. startProcess launches the process and three daemon threads, then waits up to 15 s
 * for ready or for reportError. pushAudio accepts audio only while running and ready, and puts
 * each full 5120-sample packet on a two-slot queue; more than three hops in flight, or a full
 * queue, ends the session. reportError takes effect once, through running's compareAndSet. It
 * releases the latch and calls reset, which shares the session lock with pushAudio and
 * readAudioBytes.
 */
package app.runtime;

import android.content.Context;

import app.errors.ErrorReporter;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class TurnTakingSession {
    /**
     * At the 16 kHz rate used for timestamps, 5120 samples are 320 ms, the hopMs reported on
     * ready.
     */
    private static final int audioSamplesPerPacket = 5120;
    /**
     * 100 packets, or 512,000 samples, which is 32 s at 16 kHz.
     */
    private static final int audioRingSamples = 100 * 5120;

    public final String sessionId;
    public final AtomicBoolean running;
    public final CountDownLatch readyLatch;
    /**
     * Capacity 2: a third packet waiting here makes offer fail and ends the session.
     */
    public final ArrayBlockingQueue<byte[]> outputQueue;
    public final AtomicInteger outstandingHops;

    public final short[] audioRing;


    public final float[] inputSamples;

    public final float[] referenceSamples;

    public volatile Process process;

    /**
     * Fill position within the current packet, from 0 up to 5120.
     */
    public int writeIndex;

    /**
     * Set if any sample of the current packet arrived with referenceFrame.speaking; it is sent as
     * flag value 2.
     */
    public boolean turnFlag;

    public long sequence;

    /**
     * Total samples ever written to the ring; reset does not clear it, and neither is sequence
     * cleared.
     */
    public long totalSamples;

    public volatile boolean ready;

    public volatile String errorMessage;

    public volatile long deadlineMisses;

    public TurnTakingSession(String str) {
        sessionId = str;
        running = new AtomicBoolean(true);
        readyLatch = new CountDownLatch(1);
        outputQueue = new ArrayBlockingQueue(2);
        outstandingHops = new AtomicInteger();
        audioRing = new short[audioRingSamples];
        inputSamples = new float[audioSamplesPerPacket];
        referenceSamples = new float[audioSamplesPerPacket];
    }

    /**
     * Reads the half-open range [startIndex, endIndex) of absolute sample positions. Only the last
     * ring-length samples are kept: with totalSamples 600,000, startIndex must be at least 88,000
     * and endIndex at most 600,000. An empty range gives an empty array. Samples enter the ring
     * only when a packet completes, so a partly filled packet cannot be read.
     */
    public synchronized byte[] readAudioBytes(long startIndex, long endIndex) {
        if (startIndex < Math.max(0L, totalSamples - audioRing.length) || endIndex < startIndex || endIndex > totalSamples) {
            throw new IllegalArgumentException(("Turn-taking audio range expired or is invalid (" + startIndex + ".." + endIndex + " of " + totalSamples + ")"));
        }
        // The range is at most 512,000 samples, so the byte count fits in an int; each sample
        // takes two little-endian bytes.
        ByteBuffer orderedBuffer = ByteBuffer.allocate((int) (endIndex - startIndex) * 2)
                .order(ByteOrder.LITTLE_ENDIAN);

        for (long index = startIndex; index < endIndex; ++index)
            orderedBuffer.putShort(audioRing[(int) (index % audioRing.length)]);
        byte[] bytes = orderedBuffer.array();
        bytes.getClass();

        return bytes;
    }

    /**
     * Clears the queue, detaches and destroys the process, and zeroes the buffers. running,
     * sequence, totalSamples and outstandingHops are left as they are.
     */
    public final void reset() {
        outputQueue.clear();
        // The field is nulled before destroy, so other threads reading the volatile field stop
        // seeing the process.
        Process localProcess = process;
        process = null;

        if (localProcess != null) {
            localProcess.destroy();
        }

        synchronized (this) {
            short[] ring = this.audioRing;
            // totalSamples is kept, so a later read of an old range returns zeros instead of
            // throwing.
            Arrays.fill(ring, 0, ring.length, (short) 0);
            float[] input = this.inputSamples;
            Arrays.fill(input, 0, input.length, 0.0f);
            float[] reference = this.referenceSamples;
            Arrays.fill(reference, 0, reference.length, 0.0f);
            this.writeIndex = 0;
        }
    }

    /**
     * MapsKt.plus lets type and sessionId override keys of the same name in m.
     */
    public void sendEvent(Map m) {
        Pair pair = new Pair("type", "ears");
        Pair pair2 = new Pair("sessionId", sessionId);
        Map tags = MapsKt.mapOf(pair, pair2);
        Map merged = MapsKt.plus(m, tags);
        EventSink.audioEvents.postEvent(merged);
    }

    public void reportError(String str) {
        // Only the first error takes effect; later calls, or calls after running turned false,
        // return silently.
        if (!running.compareAndSet(true, false)) {
            return;
        }
        errorMessage = str;
        Map event = MapsKt.mapOf(
                new Pair("event", "error"),
                new Pair("message", str),
                new Pair("deadlineMisses", deadlineMisses));
        sendEvent(event);
        // Releases startProcess from its wait, so startup fails now instead of after 15 s.
        readyLatch.countDown();
        reset();
    }

    /**
     * Audio is dropped silently until the session is both running and ready.
     */
    public synchronized void pushAudio(short[] shortArray, ReferenceFrame referenceFrame, long timestampNs) {
        if (!running.get() || !ready)
            return;
        // A frame may be at most one packet long but can still span two packets, because
        // writeIndex carries over between calls.
        if (shortArray.length != referenceFrame.pcm.length || shortArray.length > audioSamplesPerPacket)
            throw new IllegalArgumentException("Failed requirement.");
        int count = shortArray.length;

        for (int i = 0; i < count; ++i) {

            // Dividing by 32768 maps -32768..32767 onto -1.0..about 0.99997.
            inputSamples[writeIndex] = shortArray[i] / 32768.0f;
            referenceSamples[writeIndex] = referenceFrame.pcm[i];
            ++writeIndex;
            // Sticky: once true, it stays set until this packet is sent.
            turnFlag = turnFlag || referenceFrame.speaking;

            if (writeIndex == audioSamplesPerPacket) {
                // timestampNs is taken as the frame's last sample, so it is moved back by the
                // samples after i, at 62,500 ns each. For a 1024-sample frame completing at i =
                // 500, that is 523 samples, or 32,687,500 ns. The multiplication is done in long
                // before the division.
                long packetTimestampNs = timestampNs - (long) (shortArray.length - i - 1) * 1000000000L / 16000;
                ++sequence;

                int flags = this.turnFlag ? 2 : 0;

                // 32-byte header followed by the input and reference samples.
                ByteBuffer byteBuffer = ByteBuffer.allocate(32 + (audioSamplesPerPacket * 4 * 2)).order(ByteOrder.LITTLE_ENDIAN);
                // The header fields are this marker int, the value 1, the sequence, the packet
                // timestamp, the flags and the sample count: 32 bytes in all.
                byteBuffer.putInt(827474245);
                byteBuffer.putInt(1);
                byteBuffer.putLong(sequence);
                byteBuffer.putLong(packetTimestampNs);
                byteBuffer.putInt(flags);
                byteBuffer.putInt(audioSamplesPerPacket);

                for (float sample : this.inputSamples)
                {
                    byteBuffer.putFloat(sample);
                }
                for (float sample : this.referenceSamples) {
                    byteBuffer.putFloat(sample);
                }
                // The ring is written before the hop and queue checks, so a rejected packet's
                // audio is still readable.
                for (float sample : inputSamples) {
                    audioRing[(int) (totalSamples++ % (long) audioRing.length)] = (short) (int) (sample * 32768.0f);
                }
                // Per-packet state is cleared before the checks, so a failure leaves no partial
                // packet behind.
                writeIndex = 0;
                turnFlag = false;
                // At most three hops may be outstanding; the fourth rolls back its count and ends
                // the session. reportError calls reset, whose synchronized(this) re-enters the
                // monitor already held here.
                if (outstandingHops.incrementAndGet() > 3) {
                    outstandingHops.decrementAndGet();
                    reportError("On-phone turn-taking cannot keep up with audio (three outstanding hops)");
                    return;
                }
                // offer does not block. When the queue is full the count is undone, and the return
                // drops the rest of the frame.
                if (!outputQueue.offer(byteBuffer.array())) {
                    outstandingHops.decrementAndGet();
                    reportError("On-phone turn-taking cannot keep up with audio (bounded queue overrun)");
                    return;
                }
            }
        }


    }

    /**
     * Returns the ready payload, or null after reporting through ErrorReporter.report. Blocks for up to 15 s.
     */
    public Map startProcess(Context context, File modelDir) throws IOException, InterruptedException {
        // LD_LIBRARY_PATH below points the executable at the same native library directory.
        File file = new File(context.getApplicationInfo().nativeLibraryDir, "libsprite-ears.so");
        if (!file.isFile() || !modelDir.isDirectory()) {
            running.set(false);
            ErrorReporter.report("duplex_unavailable", "The on-phone turn-taking model is not installed", null);
            return null;
        }
        ProcessBuilder pb = new ProcessBuilder(file.getAbsolutePath(), "--models", modelDir.getAbsolutePath(), "--threads", "2");
        pb.environment().put("LD_LIBRARY_PATH", context.getApplicationInfo().nativeLibraryDir);
        Process started = pb.start();
        // The process is published before running is checked. So a reportError whose reset came
        // earlier is caught by this check, and one that comes later finds the process to destroy.
        process = started;
        if (!running.get()) {
            started.destroy();
            ErrorReporter.report("cancelled", "Turn-taking startup cancelled", null);
            return null;
        }
        // Daemon threads do not keep the JVM alive.
        Thread t1 = new Thread(new TurnTakingTask(started, this, 0), "sprite-ears-input");
        t1.setDaemon(true);
        t1.start();
        Thread t2 = new Thread(new TurnTakingTask(started, this, 1), "sprite-ears-events");
        t2.setDaemon(true);
        t2.start();
        Thread t3 = new Thread(new app.dispatch.DispatchTask(27, started), "sprite-ears-stderr");
        t3.setDaemon(true);
        t3.start();
        // await returns false on timeout. A released latch alone is not success: ready must be
        // true and running still set.
        boolean ok = readyLatch.await(15L, TimeUnit.SECONDS);
        if (!ok || !ready || !running.get()) {
            // A message recorded by reportError takes priority over the generic timeout text.
            String s = errorMessage;
            if (s == null) {
                s = "On-phone turn-taking did not become ready";
            }
            // Clearing running stops pushAudio, and the extra countDown releases any other waiter
            // before the buffers are reset.
            running.set(false);
            readyLatch.countDown();
            reset();
            ErrorReporter.report("duplex_unavailable", s, null);
            return null;
        }
        // 320 ms matches 5120 samples at 16 kHz.
        return MapsKt.mapOf(
                new Pair("ready", true),
                new Pair("sessionId", sessionId),
                new Pair("hopMs", 320),
                new Pair("deadlineMisses", deadlineMisses));
    }
}
