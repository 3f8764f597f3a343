/*
 * Moves data between the session and a child process, and mode picks the direction. Mode 0 drains
 * session.outputQueue into the process input. Any other mode reads the process output as one JSON
 * object per line, attaches audio bytes to turn and segment actions, and forwards each event
 * through session.sendEvent. Both loops share session.running and report errors only while it is
 * still true.
 */
package app.runtime;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class TurnTakingTask implements Runnable {
	
	/**
	 * Zero selects the writer loop; every other value selects the reader.
	 */
	public final int mode;
	
	public final Process process;
	public final TurnTakingSession session;

	public TurnTakingTask(Process process, TurnTakingSession session, int mode) {
		this.mode = mode;
		this.process = process;
		this.session = session;
	}
	
	@Override
	public final void run() {
		switch (mode) {
			default: {
				// Reads one JSON event per line from the process output
				var process = this.process;
				var session = this.session;
				var running = session.running;
				try (var reader = new BufferedReader(new InputStreamReader(process.getInputStream(), kotlin.text.Charsets.UTF_8), 8192)) {
					for (Iterator<?> lines = kotlin.io.TextStreamsKt.lineSequence(reader).iterator(); lines.hasNext();) {
						var line = (String) lines.next();
						// Once stopped, remaining lines are drained without being handled
						if (!running.get()) continue;
						// A line longer than 65536 characters ends the whole reading loop through
						// the catch below, not just that line.
						if (line.length() > 65536) {
							throw new IllegalStateException("Oversized turn-taking event");
						}
						var object = new JSONObject(line);
						var values = new LinkedHashMap<String, Object>();
						for (Iterator<?> keys = kotlin.sequences.SequencesKt.asSequence(object.keys()).iterator(); keys.hasNext();) {
							var key = (String) keys.next();
							values.put(key, toPlain(object.get(key)));
						}
						var event = new LinkedHashMap<String, Object>(values);
						// The ready flag is set before the latch is released, so a thread woken by
						// the latch sees it; the ready event itself is still forwarded below.
						if (kotlin.jvm.internal.Intrinsics.areEqual(event.get("event"), "ready")) {
							session.ready = true;
							session.readyLatch.countDown();
						}
						// Error text prefers message, then error, then a fixed fallback; error
						// events are reported, not forwarded.
						if (kotlin.jvm.internal.Intrinsics.areEqual(event.get("event"), "error")) {
							var message = event.get("message");
							String text = message != null ? message.toString() : null;
							if (text == null) {
								var error = event.get("error");
								text = error != null ? error.toString() : "Turn-taking failed";
							}
							session.reportError(text);
							continue;
						}
						if (kotlin.jvm.internal.Intrinsics.areEqual(event.get("event"), "hop")) {
							session.outstandingHops.decrementAndGet();
							var debt = event.get("computeDebtMs");
							// A debt of 700 ms is reported and the event dropped; exactly 640 ms,
							// or a non-numeric value, passes through.
							if (debt instanceof Number number && number.doubleValue() > 640.0) {
								session.reportError("On-phone turn-taking exceeded its audio deadline for too long");
								continue;
							}
						}
						var actions = event.get("actions");
						var actionList = actions instanceof List<?> ? (List<?>) actions : null;
						if (actionList != null) {
							var list = new ArrayList<Object>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(actionList, 10));
							for (var action : actionList) {
								// A non-map action, or a missing or non-numeric audioStart or
								// audioEnd, throws, and the catch reports it as invalid output.
								var map = new LinkedHashMap<Object, Object>((Map<?, ?>) action);
								if (kotlin.jvm.internal.Intrinsics.areEqual(map.get("kind"), "turn_end") || kotlin.jvm.internal.Intrinsics.areEqual(map.get("kind"), "segment")) {
									long start = ((Number) map.get("audioStart")).longValue();
									long end = ((Number) map.get("audioEnd")).longValue();
									var ranges = map.get("audioRanges");
									byte[] pcm;
									// A non-empty audioRanges list replaces audioStart and
									// audioEnd, though those two must still be present and
									// numeric.
									if (ranges instanceof List<?> r && !r.isEmpty()) {
										// Concatenate the audio of every listed range
										var chunks = new ArrayList<byte[]>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(r, 10));
										for (var range : r) {
											var bounds = (Map<?, ?>) range;
											long rangeStart = ((Number) bounds.get("start")).longValue();
											long rangeEnd = ((Number) bounds.get("end")).longValue();
											chunks.add(session.readAudioBytes(rangeStart, rangeEnd));
										}
										int total = 0;
										for (var chunk : chunks) {
											total += chunk.length;
										}
										// The joined ranges may be at most twice the length of
										// session.audioRing.
										if (total > session.audioRing.length * 2) {
											throw new IllegalArgumentException("Oversized turn-taking audio ranges");
										}
										pcm = new byte[total];
										int offset = 0;
										for (var chunk : chunks) {
											System.arraycopy(chunk, 0, pcm, offset, chunk.length);
											offset += chunk.length;
										}
									} else {
										pcm = session.readAudioBytes(start, end);
									}
									map.put("pcm", pcm);
								}
								list.add(map);
							}
							event.put("actions", list);
						}
						var inf = event.get("inferenceMs");
						// Each inferenceMs above 320 adds one to the session-wide count, which
						// every forwarded event carries; for example, 350 ms raises it by one.
						if (inf instanceof Number d && d.doubleValue() > 320.0) session.deadlineMisses++;
						event.put("deadlineMisses", session.deadlineMisses);
						session.sendEvent(event);
					}
				} catch (Exception e) {
					// Breaking here skips the unexpected-stop report below.
					if (running.get()) session.reportError("Invalid turn-taking output: " + e.getMessage());
					break;
				}
				// Reached when the process closes its output while the session still counts as
				// running.
				if (running.get()) session.reportError("On-phone turn-taking stopped unexpectedly");
				break;
			}
			case 0: {
				// Writes queued audio to the process input
				var process = this.process;
				var session = this.session;
				var running = session.running;
				try (var output = process.getOutputStream()) {
					while (running.get()) {
						// The 250 ms timeout lets the loop notice a stop within about a quarter
						// second even when nothing is queued.
						var bytes = session.outputQueue.poll(250, TimeUnit.MILLISECONDS);
						if (bytes == null) continue;
						// Flushing after every chunk hands it to the process at once instead of
						// waiting for the buffer to fill.
						output.write(bytes);
						output.flush();
					}
				} catch (Exception e) {
					if (running.get()) session.reportError("Turn-taking transport failed: " + e.getMessage());
				}
				break;
			}
		}
	}
	
	/** A parsed JSON value as plain Java: objects become maps, arrays lists, JSON null null. */
	private static Object toPlain(Object value) throws org.json.JSONException {
		// Identity comparison works because JSON null is one shared sentinel object.
		if (value == JSONObject.NULL) return null;
		if (value instanceof JSONObject object) {
			var map = new LinkedHashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				var key = keys.next();
				map.put(key, toPlain(object.get(key)));
			}
			return map;
		}
		if (value instanceof org.json.JSONArray array) {
			var list = new ArrayList<Object>(array.length());
			for (int i = 0; i < array.length(); i++) list.add(toPlain(array.get(i)));
			return list;
		}
		return value;
	}
}
