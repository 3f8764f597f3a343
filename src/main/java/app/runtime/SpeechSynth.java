package app.runtime;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import app.bridge2.TtsInitListener;
import app.errors.ErrorReporter;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * On-device text-to-speech: synthesizes an utterance with an offline voice into a WAV file in the cache dir
 * and waits for the engine to finish.
 */
public final class SpeechSynth {
	public static final SpeechSynth INSTANCE;

	public static volatile TextToSpeech engine;           // cached engine; null until first created
	public static volatile boolean engineReady;           // true once engine is fully inited
	public static volatile String requestedVoice;         // voice last requested ("" = language default)
	public static volatile String selectedVoiceName;      // concrete voice actually selected from the engine
	public static volatile float voiceRate = Float.NaN;   // speech rate last applied
	public static final ConcurrentHashMap pendingLatches = new ConcurrentHashMap();   // utteranceId → its synthesizeToFile waiter
	public static final ConcurrentHashMap utteranceErrors = new ConcurrentHashMap();  // utteranceId → failure reason

	/** Shuts down [e] unless it still reports voices; clears the cache if it was the cached engine. */
	public final synchronized boolean releaseEngine(TextToSpeech e) {
	    if (e.getVoices() != null) return false; // engine still answers → keep it
	    if (engine == e) { engine = null; engineReady = false; requestedVoice = null; selectedVoiceName = null; voiceRate = Float.NaN; } // drop the cached engine and its selection
	    try { e.shutdown(); } catch (Exception ignored) {}
	    return true;
	}

	/** Waits up to 8 seconds for the engine's init callback; an interrupted wait counts as a failed start. */
	private static boolean awaitInit(CountDownLatch initGate) {
		try {
			return initGate.await(8, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/** Returns the cached engine, or creates one and waits up to 8 seconds for it to initialize. */
	public final synchronized TextToSpeech ensureEngine(android.content.Context ctx) {
		TextToSpeech e = engine;
		if (e != null && engineReady) return e;
		CountDownLatch initGate = new CountDownLatch(1);
		// Starts at -1 so a timeout without an init callback counts as failure; 0 is
		// TextToSpeech.SUCCESS.
		Ref.IntRef initStatus = new Ref.IntRef(); initStatus.element = -1;
		TextToSpeech tts = new TextToSpeech(ctx, new TtsInitListener(1, initStatus, initGate), "com.google.android.tts");
		if (!awaitInit(initGate) || initStatus.element != 0) {
			tts.shutdown();
			throw new CatalogException("tts_unavailable", "The phone's text-to-speech engine did not start.", null);
		}
		tts.setOnUtteranceProgressListener(new TtsProgressListener());
		engine = tts; engineReady = true;
		return tts;
	}

	/**
	 * Synthesize [text] with an offline voice at [rate] to a WAV file in the cache dir, blocking until the
	 * engine reports back. Returns the absolute path on success, or null after reporting a tts_* error.
	 */
	public final synchronized String speakToFile(android.content.Context ctx, String text, float rate, String voice) throws InterruptedException {
		TextToSpeech t = ensureEngine(ctx);
		// Re-select only when the engine lost the offline voice or the requested voice or rate changed.
		Voice curV = t.getVoice();
		// voiceRate starts as NaN and NaN never equals a rate, so the first call always selects a
		// voice. A null voice is compared as "".
		boolean need = curV == null || curV.isNetworkConnectionRequired() || !Intrinsics.areEqual(requestedVoice, voice == null ? "" : (Object)voice) || !Intrinsics.areEqual(curV.getName(), selectedVoiceName) || rate != voiceRate;
		if (need) {
			Set<Voice> offline = t.getVoices();
			Voice picked = null;
			if (offline != null) {
				// A null or blank name selects the language default.
				if (voice != null && !StringsKt.isBlank((CharSequence) voice)) {
					// A named voice must match exactly and be offline; there is no fallback to
					// another voice.
					for (Object o : offline) { Voice v = (Voice)o; if (Intrinsics.areEqual(v.getName(), voice) && !v.isNetworkConnectionRequired()) { picked = v; break; } }
				} else {
					String lang = Locale.getDefault().getLanguage();
					ArrayList ls = new ArrayList();
					// Only the language is compared, so any country variant of it qualifies.
					for (Object o : offline) { Voice v = (Voice)o; if (Intrinsics.areEqual(v.getLocale().getLanguage(), lang) && !v.isNetworkConnectionRequired()) ls.add(o); }
					List<Voice> prefer = CollectionsKt.sortedWith(ls, ComparisonsKt.compareBy(new CallbackDispatcher(11), new CallbackDispatcher(12)));
					picked = CollectionsKt.firstOrNull(prefer);
				}
			}
			if (picked == null) {
				ErrorReporter.report("tts_offline_unavailable", "No downloaded offline phone voice is available.", null);
				return null;
			}
			// Any result other than 0 (SUCCESS) counts as a failed selection.
			if (t.setVoice(picked) != 0) {
				ErrorReporter.report("tts_offline_unavailable", "The phone could not select an offline voice.", null);
				return null;
			}
			Voice selected = t.getVoice();
			if (!Intrinsics.areEqual(selected != null ? selected.getName() : null, picked.getName())) {
				ErrorReporter.report("tts_offline_unavailable", "The phone could not select an offline voice.", null);
				return null;
			}
			Voice verifyVoice = t.getVoice();
			if (verifyVoice == null || verifyVoice.isNetworkConnectionRequired()) {
				ErrorReporter.report("tts_offline_unavailable", "The phone could not select an offline voice.", null);
				return null;
			}
			// The unclamped rate is stored, so repeated calls at 3.0 match it and skip
			// re-selection.
			t.setSpeechRate(rate < 0.5F ? 0.5F : (rate > 2.0F ? 2.0F : rate)); // clamp the rate to 0.5–2.0
			requestedVoice = voice == null ? "" : voice;
			selectedVoiceName = picked.getName();
			voiceRate = rate;
		}
		java.io.File dir = new java.io.File(ctx.getCacheDir(), "sprite_tts");
		dir.mkdirs();
		// One UUID names the file and keys both maps for this utterance.
		String id = UUID.randomUUID().toString();
		java.io.File out = new java.io.File(dir, id + ".wav");
		CountDownLatch latch = new CountDownLatch(1);
		// Registered before synthesis starts so that a fast engine callback finds the latch.
		pendingLatches.put(id, latch);
		// A non-zero result means no callback will come, so the latch is removed here.
		if (t.synthesizeToFile(text, new android.os.Bundle(), out, id) != 0) {
			pendingLatches.remove(id);
			ErrorReporter.report("tts_failed", "The phone's voice could not speak that.", null);
			return null;
		}
		if (latch.await(20L, TimeUnit.SECONDS)) {
			// Removing the entry keeps utteranceErrors from retaining finished ids.
			String error = (String) utteranceErrors.remove(id);
			if (error == null) {
				String absolutePath = out.getAbsolutePath();
				return absolutePath;
			}
			// The file the engine wrote for a failed utterance is deleted.
			out.delete();
			ErrorReporter.report("tts_failed", "The phone's voice failed (" + error + ").", null);
			return null;
		}
		pendingLatches.remove(id);
		out.delete();
		ErrorReporter.report("tts_timeout", "The phone's voice took too long.", null);
		return null;
	}

	static {
		SpeechSynth speechSynth;
		speechSynth = new SpeechSynth();
		INSTANCE = speechSynth;
	}
}
