/*
 * Groups the audio source and dispatcher callbacks and the inbound and outbound deferred values
 * with a fresh ModelFactory. Its inputs, outputs, options and metadata start as empty
 * insertion-ordered maps, and its tags start as an empty set.
 */
package app.runtime;

import java.util.LinkedHashMap;

import app.model.ModelFactory;
import kotlin.jvm.functions.Function0;

public final class TurnTakingContext {
	
	public final Function0 audioSource;
	public final DeferredValue inbound;
	public final DeferredValue outbound;
	public final Function0 dispatcher;
	
	public final ModelFactory state;

	public ThermalProtectionSnapshot current;
	public long timestamp;
	
	public Long audioStart, audioEnd;

	/**
	 * Volatile, so a write from one thread is visible to readers on other threads without holding
	 * lock.
	 */
	public volatile Double lastDebt;
	
	public final Object lock = new Object();

	public TurnTakingContext(Function0 audioSource, DeferredValue inbound, DeferredValue outbound, Function0 dispatcher) {
		ModelFactory state = new ModelFactory();
		state.inputs = new LinkedHashMap<>();
		state.outputs = new LinkedHashMap<>();
		state.options = new LinkedHashMap<>();
		state.metadata = new LinkedHashMap<>();
		state.tags = kotlin.collections.SetsKt.emptySet();
		this.audioSource = audioSource;
		this.inbound = inbound;
		this.outbound = outbound;
		this.dispatcher = dispatcher;
		this.state = state;
	}
}
